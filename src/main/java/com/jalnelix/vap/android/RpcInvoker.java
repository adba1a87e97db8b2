/*
 * Turns a service method and a request object into a prepared gateway call and sends it
 * asynchronously. invoke asks prepare for the request, wraps it in a call through the runtime's
 * CallFactory, and queues it. getResultType is used later, when the answer arrives, to pick the
 * type the result is decoded into.
 */
package com.jalnelix.vap.android;

import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.vap.android.hook.ResponseHook;
import com.jalnelix.vap.android.http.PreparedRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one proxied service call: {baseUrl}/{scope}/{name}/{version} with the common parameters
 * as the envelope's context.
 */
public class RpcInvoker {

    public static <T> void invoke(RpcService service, RpcMethod method, Object request,
                                  Map<String, Object> params, ResponseCallback<T> callback) {
        // VapRuntime.signed decides whether the body is encrypted; prepare runs on the calling
        // thread, so a failure while preparing is thrown here and does not reach the callback.
        VapError call = VapRuntime.getCallFactory().newCall(prepare(method.scope(), method.name(), method.version(), request, params, VapRuntime.signed));
        VapRuntime.enqueue(call, callback);
    }

    public static PreparedRequest prepare(String scope, String name, String version, Object request,
                                          Map<String, Object> params, boolean encrypt) {
        // Common parameters go in first and the request's own context entries second, so on a
        // duplicate key the request's value wins.
        Map<String, Object> context = new HashMap<>();
        if (params != null) {
            context.putAll(params);
        }
        if (request instanceof BaseRequest && ((BaseRequest) request).getContext() != null) {
            context.putAll(((BaseRequest) request).getContext());
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("x-origin", "vap");
        // The headers of every hook registered for this scope, name and version are merged in
        // order; a later hook overrides an earlier one on the same name and can even replace
        // x-origin.
        List<ResponseHook> hooks = CallbackRegistry.findResponseHooks(scope, name, version);
        if (hooks != null) {
            for (ResponseHook hook : hooks) {
                Map<String, String> extra = hook.getHeaders();
                if (extra != null) {
                    headers.putAll(extra);
                }
            }
        }
        String url = IoUtil.join("/", VapRuntime.baseUrl, scope, name, version).toString();
        return VapRuntime.prepare(url, context, request, headers, 0, encrypt);
    }

    /**
     * The type the result is decoded into: the callback's class, type token, type reference or
     * type, else its type argument.
     */
    public static Type getResultType(ResponseCallback<?> callback) {
        if (callback.getClazz() != null) {
            return callback.getClazz();
        }
        if (callback.getTypeToken() != null) {
            return callback.getTypeToken().getType();
        }
        if (callback.getTypeReference() != null) {
            return callback.getTypeReference().getType();
        }
        if (callback.getType() != null) {
            return callback.getType();
        }
        return VapRuntime.resolveType(callback);
    }
}
