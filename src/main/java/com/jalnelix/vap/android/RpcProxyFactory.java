/*
 * Turns an interface annotated with RpcService into a dynamic proxy whose methods start remote
 * calls and report through a ResponseCallback instead of returning a value. Each proxied call is
 * submitted to a shared fixed thread pool. Methods marked async go through dispatch, which builds
 * the request with ThorBuilder. All other methods go through RpcInvoker, with parameters taken
 * from the ParamInterceptor. Proxies are cached per interface.
 */
package com.jalnelix.vap.android;

import com.jalnelix.android.lib.adaptee.ResultSerializer;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.RetryableCallback;
import com.qualator.network.vap.core.VapCore;
import com.qualator.network.vap.core.configuration.RequestConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RpcProxyFactory
{
	/**
	 * Because of caching, the interceptor given on the first create call for a class is the one
	 * that every later call on that proxy uses.
	 */
	private static Map<Class, Object> proxies = new ConcurrentHashMap();
	private static ExecutorService executor = Executors.newFixedThreadPool(poolSize());

	public static final <T> T create(final Class<T> serviceClass, final ParamInterceptor interceptor)
	{
		Object proxy = proxies.get(serviceClass);
		if (proxy == null)
		{
			proxy = Proxy.newProxyInstance(RpcProxyFactory.class.getClassLoader(), 
					new Class[]{serviceClass}, new InvocationHandler()
			{
				public Object invoke(Object proxyObject, final Method method, Object[] args)
						throws Throwable
				{
					// the callback is always the last argument, the request the first one if present
					final ResponseCallback callback = (ResponseCallback)args[(args.length - 1)];
					final Object request = args.length > 1 ? args[0] : null;
					final RpcMethod annotation = method.getAnnotation(RpcMethod.class);
					final RpcService service = (RpcService)serviceClass.getAnnotation(RpcService.class);

					executor.submit(new Runnable(){
						@Override
						public void run(){
							try{
								if(annotation.async()){
									RpcProxyFactory.dispatch(annotation, request, callback);
								}else{
									RpcInvoker.invoke(service, annotation, request, interceptor.intercept(annotation), callback);
								}
							}catch(Exception e){
								e.printStackTrace();
								// Any exception here reports a failure with a fresh, empty
								// VapError and Status.
								callback.onFailure(new VapError(), new Status());
							}
						}
					});
					// The proxy method returns null at once, so service methods are expected to
					// return void or a reference type.
					return null;
				}

			});
			proxies.put(serviceClass, proxy);
		}
		return (T)proxy;
	}

	private static <T> void dispatch(RpcMethod method, Object request,
			ResponseCallback<T> responseCallback){
		// Callbacks that also implement RetryableCallback get retry switched on before the request
		// is built.
		if(responseCallback instanceof RetryableCallback){
			((RetryableCallback)responseCallback).setRetryEnabled(true);
		}
		final RequestConfig config = VapCore.getInstance().getConfig();
		ThorResult result = null;
		boolean delivered = false;
		try{
			result = ThorBuilder.newThorBuilder().setEncrypt(config.isSigned())
					.setRequest(request)
					.setAuth(true)
					.setScope(method.scope())
					.setName(method.name())
					.setVersion(method.version())
					.setType(RpcInvoker.getResultType(responseCallback))
					.execute();
			// The status code is 200 here and on the failure path. The result's own status is
			// copied field by field into a new Status.
			final VapError vapError =new VapError();
			vapError.setStatusCode(200);
			if(result != null){
				Status status=result.getStatus();
				final Status s = new Status();
				s.code = status.getCode();
				s.subCode = status.getSubCode();
				s.description = status.getDescription();
				s.message = status.getMessage();
				vapError.setStatus(s);
			}
			ResultSerializer serializer = VapCore.getInstance().getAdaptee().getSerializer();
			if(serializer != null && result != null){
				try {
					String s = serializer.serialize(result);
					vapError.setResponseString(s);
					vapError.setResponseBytes(s.getBytes());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// When execute returns null this line throws, so control reaches the catch with an
			// empty Status.
			T value = (T) result.getResult();
			// Set before onSuccess so that an exception thrown inside the callback does not also
			// trigger onFailure.
			delivered = true;
			responseCallback.onSuccess(vapError, value);
		}catch (Exception e) {
			e.printStackTrace();
			if(delivered){
				return;
			}
			final VapError vapError=new VapError();
			final Status s = new Status();
			try{
				vapError.setStatusCode(200);
				if(result != null){
					Status status = result.getStatus();
					s.code = status.getCode();
					s.subCode = status.getSubCode();
					s.description = status.getDescription();
					s.message = status.getMessage();
					vapError.setStatus(s);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			ResultSerializer serializer = VapCore.getInstance().getAdaptee().getSerializer();
			if(serializer != null && result != null){
				try {
					String str = serializer.serialize(result);
					vapError.setResponseString(str);
					vapError.setResponseBytes(str.getBytes());
				}catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			responseCallback.onFailure(vapError, s);
		}
	}

	/**
	 * Three threads per core, counting a single-core device as two cores: 1 core gives 6 threads
	 * and 4 cores give 12.
	 */
	private static int poolSize(){
		int cores = Runtime.getRuntime().availableProcessors();
		return (cores <= 1 ? 2 : cores)*3;
	}
}
