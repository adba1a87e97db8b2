/*
 * Singleton that sets up and owns the OkHttp clients used for RPC calls and for WebView resource
 * interception. init extends the shared static client with timeouts, interceptors and VapDns, then
 * hands it to VapRuntime through the shared ClientHolder. It also fills VapRuntime's global flags
 * and builds a separate client with a disk cache for web resources. interceptRequest loads static
 * http(s) resources for a WebView through that cache client, turns the OkHttp response into a
 * WebResourceResponse and reports timing and DNS details to the APM hook. Most members read config
 * or adapteeManager, so init must run first; addInterceptor later swaps a rebuilt client into the
 * same holder.
 */
package com.qualator.network.vap.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.jalnelix.android.lib.adaptee.ApmAdaptee;
import com.jalnelix.android.lib.adaptee.ApmHook;
import com.jalnelix.android.lib.adaptee.DnsResolver;
import com.jalnelix.android.lib.adapter.ChannelReader;
import com.jalnelix.android.lib.adapter.ChunkedLogger;
import com.jalnelix.android.lib.adapter.CoreDnsProvider;
import com.jalnelix.android.lib.adapter.FastJsonAdapter;
import com.jalnelix.android.lib.adapter.HttpDnsResolver;
import com.jalnelix.android.lib.adapter.LogChannelReader;
import com.jalnelix.android.lib.adapter.LogMonitorAdapter;
import com.jalnelix.android.lib.adapter.LoginAdapter;
import com.jalnelix.android.lib.adapter.UtMonitorAdapter;
import com.jalnelix.vap.android.ApiException;
import com.jalnelix.vap.android.CallbackRegistry;
import com.jalnelix.vap.android.IoUtil;
import com.jalnelix.vap.android.ParamInterceptor;
import com.jalnelix.vap.android.RpcProxyFactory;
import com.jalnelix.vap.android.VapRuntime;
import com.jalnelix.vap.android.hook.ResponseHook;
import com.jalnelix.vap.android.http.ClientHolder;
import com.jalnelix.vap.android.monitor.MonitorBean;
import com.qualator.network.debug.DevSupportManager;
import com.qualator.network.vap.core.configuration.RequestConfig;
import com.qualator.network.vap.core.configuration.env.Environments;
import com.qualator.network.vap.core.configuration.web.WebResourceHandler;
import com.qualator.network.vap.core.configuration.provider.ParamProvider;
import com.qualator.network.vap.core.configuration.security.SafeEncryptor;
import com.qualator.network.vap.interceptor.CommonInterceptor;
import com.qualator.network.vap.interceptor.LoggerInterceptor;
import com.qualator.network.vap.interceptor.UserAgentInterceptor;
import com.qualator.network.vap.util.VapUtils;
import com.qualator.phoenix.PhoenixEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * VapNetwork的核心类
 * <p>
 * 网络请求将由该类进行代理发送，使用前需要先使用init方法进行初始化。
 * </p>
 */

public class VapCore {
    private Context appContext;
    /**
     * Static, so a default client exists before init; init and addInterceptor replace it with
     * rebuilt copies.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * One holder is shared with VapRuntime, so changing its client redirects runtime calls without
     * registering a new holder.
     */
    private static ClientHolder clientHolder = new ClientHolder(httpClient);
    /**
     * Common-parameter interceptor taken from the config in init; while it is null, createService
     * throws.
     */
    private ParamInterceptor publicContext;
    private RequestConfig config;
    private String channelId;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile VapCore instance;
    private boolean initialized = false;
    /**
     * Copied from config in init; while false, canIntercept rejects every URL.
     */
    private boolean interceptEnabled = false;

    /**
     * Created in init. interceptRequest, buildMonitorBean and VapDns read it, so they depend on
     * init having run.
     */
    private  ApmAdaptee adapteeManager;

    public ApmAdaptee getAdaptee() {
        return adapteeManager;
    }


    /**
     * Web-resource client with a disk cache, built at the end of init and null until then;
     * getRequestDuration also reads its connect timeout.
     */
    private static OkHttpClient cacheHttpClient;

    private VapCore() {

    }

    /**
     * Sent as the last step of init, after initialized is set.
     */
    private void sendInitBroadcast() {
        Intent intent = new Intent("com.qualator.network.vap");
        appContext.sendBroadcast(intent);
    }


    public void log(String msg) {
        logWithTag("VapCore", msg);
    }

    /**
     * Logging is silent before init (config is null), when debug is off, or when the tag or
     * message is empty.
     */
    public void logWithTag(String TAG, String msg) {

        if (config == null) {
            return;
        }

        if (  !config.isDebug()  ) {
            return;
        }

        if (TextUtils.isEmpty(TAG) || TextUtils.isEmpty(msg)) {
            return;
        }

        Log.e(TAG, msg);
    }


    /**
     * Returns the channel id stored in VapRuntime.
     */
    public String getChannelId() {
        return VapRuntime.channelId;
    }


    /**
     * 是否已经进行初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 获取VapNetwork的实例
     */
    public static VapCore getInstance() {

        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (VapCore.class) {
                if (instance == null) {
                    instance = new VapCore();
                }
            }
        }

        return instance;
    }

    /**
     * 获取当前的Base Url
     */
    public String getBaseUrl() {
        // Before init the fixed gateway URL is returned. After init, Environments picks the URL
        // from the context and the config's retry count.
        if (appContext != null && config != null) {
            return Environments.getBaseUrl(appContext, config.getRetryCount());
        } else {
            return "https://vap.gw.example";
        }

    }

    /**
     * 获取当前的请求配置
     */
    public RequestConfig getConfig() {
        return config;
    }


    /**
     * 获取当前的Application
     */
    public Context getAppContext() {
        return appContext;
    }


    @Deprecated
    public void sendRequest(String serviceName, String methodName, String version, ResponseHook hook) {
        // Only registers the hook with CallbackRegistry for the service, method and version;
        // nothing is sent here.
        CallbackRegistry.addResponseHook(serviceName, methodName, version, hook);
    }

    /**
     * 返回用于网络请求的OkHttpClient
     */
    public OkHttpClient getHttpClient() {
        // Returns the web-resource cache client, not the RPC client; it is null until init has
        // run.
        return cacheHttpClient;
    }

    /**
     * 返回资源拦截后的响应
     */

    public WebResourceResponse interceptRequest(String url, WebResourceRequest request) {


        // API 21以下不处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            log("OkHttpResourceMatcher Build.VERSION.SDK_INT < 21");
            return null;
        }

        // url为空,不处理
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // canIntercept also requires interceptEnabled, an http or https scheme and a path that
        // VapUtils treats as a static resource.
        if (!canIntercept(url)) {
            log("should not intercept this request from webview. ignore it:" + url);
            return null;
        }

        Request okHttpRequest = null;
        Response okHttpResponse = null;

        try {

            try {

                okHttpRequest = buildRequest(url, request);
                // Runs synchronously on the calling thread, using the cache client and its VapDns
                // lookup.
                okHttpResponse = getHttpClient().newCall(okHttpRequest).execute();

                // 服务端返回状态码
                int code = okHttpResponse.code();
                // 服务端返回封装后的描述信息
                String statusMessage = okHttpResponse.message();

                // Response 响应状态码与状描述信息不能为空
                if (statusMessage == null || statusMessage.trim().isEmpty() || statusMessage.length() == 0) {
                    // A blank reason phrase cannot be passed to
                    // WebResourceResponse.setStatusCodeAndReasonPhrase, so the response is given
                    // up. The body is closed to release the connection.
                    if (okHttpResponse.body() != null) {
                        okHttpResponse.body().close();
                    }
                    return null;
                }

                // Only a 2xx response with a body becomes a WebResourceResponse; every other case
                // falls through to close the body below.
                if (code >= 200 && code < 300) {

                    String charset = null;
                    String mimeType = null;
                    ResponseBody responseBody = okHttpResponse.body();

                    if (responseBody != null) {

                        MediaType mediaType = responseBody.contentType();

                        if (mediaType != null) {
                            //ContentType  ->media-type => application/octet-stream
                            mimeType = mediaType.type() + "/" + mediaType.subtype();
                            Charset responseCharset = mediaType.charset();
                            if (responseCharset != null) {
                                charset = responseCharset.displayName();
                            }
                        }

                        // 服务端未返回正常的ContentType
                        if (TextUtils.isEmpty(charset)) {
                            // Fallbacks for a missing header or a header without a charset: a
                            // response with no Content-Type is served as text/html in UTF-8.
                            charset = "UTF-8";
                        }
                        // 服务端未返回正常的ContentType
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = "text/html";
                        }

                        // 获取输入流
                        InputStream inputStream = responseBody.byteStream();
                        log("resourceUrl:" + url);
                        log("charset:" + charset + " mineType:" + mimeType);
                        WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, charset, inputStream);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            webResourceResponse.setStatusCodeAndReasonPhrase(code, statusMessage);
                            Map<String, String> responseHeaders = new HashMap<>();
                            Headers headersList = okHttpResponse.headers();
                            if (headersList != null) {
                                for (int index = 0; index < headersList.size(); index++) {
                                    // Headers are flattened into a map, so for a repeated header
                                    // name only the last value is kept.
                                    responseHeaders.put(headersList.name(index), headersList.value(index));
                                }
                            }
                            webResourceResponse.setResponseHeaders(responseHeaders);
                        }

                        // 正常情况下记录
                        if (okHttpRequest != null && okHttpResponse != null) {


                            // Success reports carry error code 0, the message OK and fail set to
                            // false.
                            ApmHook apmHook = adapteeManager.getApmHook();

                            if (apmHook != null) {

                                MonitorBean monitorBean = buildMonitorBean(okHttpResponse, url, 0, "OK", false);

                                if (monitorBean != null) {
                                    apmHook.report("vap-hybrid", monitorBean.toData());
                                }
                            }


                        }


                        return webResourceResponse;
                    }
                }

                // Reached for non-2xx codes and for 2xx responses without a body.
                if (okHttpResponse.body() != null) {
                    okHttpResponse.body().close();
                }

                // 304时不抛出异常,直接放弃拦截
                if (code != 304) {
                    // Example: a 404 closes the body and throws here. A 304 skips the throw, so it
                    // ends with a null return and no APM report.
                    throw new ApiException(-130001, "server code %s not between 200 to 300 ");
                }
            } catch (IOException e) {
                // Any throwable from the block above, this ApiException included, is wrapped again
                // here: an IOException as -110002, anything else as -110003, with the earlier
                // message inside the new one.
                throw new ApiException(-110002, String.format("io error %s", e.getMessage()));
            } catch (Throwable e) {
                throw new ApiException(-110003, String.format("other unknown error %s", e.getMessage()));
            }

        } catch (ApiException e) {

            if (config.isDebug()) {
                e.printStackTrace();
            }

            // 异常情况下记录
            if (okHttpRequest != null && okHttpResponse != null) {


                // Runs only when execute returned a response, so failures before that, such as
                // connection errors, produce no APM report.
                ApmHook apmHook = adapteeManager.getApmHook();


                if (apmHook != null) {

                    MonitorBean monitorBean = buildMonitorBean(okHttpResponse, url, e.getCode(), e.getMessage(), true);

                    if (monitorBean != null) {

                        apmHook.report("vap-hybrid", monitorBean.toData());
                    }
                }


            }

        }


        // Every path that returns no response ends here with null, which leaves the WebView to
        // load the resource itself.
        log("can't get resource from native:" + url);

        return null;
    }

    /**
     * Builds an APM record from the response. Any exception while building returns null. The two
     * DNS lookups each have their own try, so a failure there only leaves ipStack, backupIp or
     * dnsEnabled at their defaults.
     */
    private final MonitorBean buildMonitorBean(Response okHttpResponse, String resourceUrl, int errorCode, String errorMessage, boolean hasError) {


        MonitorBean monitorBean = null;

        try {
            monitorBean = MonitorBean.create();

            String currentIPStack="";

            boolean isIPStackIsDnsIP=false;
            try {

                DnsResolver dnsResolver = adapteeManager.getDnsResolver();

                if (dnsResolver!=null) {
                    String hostName = HttpUrl.parse(okHttpResponse.request().url().toString()).host();
                    // The resolver's last local result counts only when its host matches this
                    // response's host, case-insensitively. In that case the IP list is recorded
                    // and backupIp is set to true.
                    Pair pair = dnsResolver.takeLocalResult();

                    if (pair!=null){
                        String dnsHostName = (String) pair.first;
                        List dnsIP = (List) pair.second;
                        if (dnsHostName!=null&&dnsIP!=null ){
                            if (dnsHostName.equalsIgnoreCase(hostName)) {
                                isIPStackIsDnsIP=true;
                                currentIPStack = dnsIP.toString();
                            }
                        }
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();

            }


            boolean isDnsEnabled = false;
            try {
                // dnsEnabled follows the provider's switch only for an HttpDnsResolver with a
                // provider; any other resolver reports false.
                if (adapteeManager.getDnsResolver() instanceof HttpDnsResolver) {

                    HttpDnsResolver httpDnsResolver = (HttpDnsResolver) adapteeManager.getDnsResolver();
                    HttpDnsResolver.DnsProvider dnsProvider = httpDnsResolver.getProvider();
                    if (dnsProvider != null){
                        isDnsEnabled = dnsProvider.isEnabled();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String vapVersion = "1.0.7";
            //  协议栈耗时
            String protocolCost = String.format(Locale.CHINA, "%d", getRequestDuration(okHttpResponse));

            // 是否https
            boolean isHttps = okHttpResponse.request().isHttps();

            // 响应报文大小
            String responseSize = String.format(Locale.CHINA, "%d", okHttpResponse.body().contentLength());

            // HTTP状态码是否为2xx
            boolean isBusinessSuccess = okHttpResponse.code() >= 200 && okHttpResponse.code() < 300;
            boolean isBackupIP = isIPStackIsDnsIP;

            String protocol = okHttpResponse.protocol() == null ? null : okHttpResponse.protocol().toString();

            int responseCode = okHttpResponse.code();

            String vapErrorMessage = errorMessage;

            String headerUrl = resourceUrl;

            String monitorType = "hybrid_vap";

            String traceId = okHttpResponse.header("x-trace-id");


            String transId = String.format(Locale.CHINA, "%d", 0);

            boolean isFail = hasError;

            monitorBean.vapVersion(vapVersion)
                    .protocolCost(protocolCost)
                    .https(isHttps)
                    .responseSize(responseSize)
                    .businessSuccess(isBusinessSuccess)
                    .dnsEnabled(isDnsEnabled)
                    .backupIp(isBackupIP)
                    .ipStack(currentIPStack)
                    .protocol(protocol)
                    .responseCode(responseCode)
                    .errorCode(errorCode)
                    .errorMessage(vapErrorMessage)
                    .url(headerUrl)
                    .monitorType(monitorType).traceId(traceId)
                    .transId(transId)
                    .fail(isFail);
        } catch (Exception e) {
            e.printStackTrace();
            monitorBean = null;
        }


        return monitorBean;
    }

    /**
     * Reads the okhttp-sent-millis and okhttp-received-millis headers. Example: sent 1000 and
     * received 1250 give 250; with a 10000 ms connect timeout, any value above 30000 is rejected.
     * Missing or unparsable headers, a zero or negative difference and an over-cap value all give
     * 0.
     */
    private static long getRequestDuration(Response okHttpResponse) {
        long result = 0;
        try {
            if (okHttpResponse != null) {
                String receivedStr = okHttpResponse.header("okhttp-received-millis");
                String sentStr = okHttpResponse.header("okhttp-sent-millis");
                if (!IoUtil.isEmpty(receivedStr) && !IoUtil.isEmpty(sentStr)) {

                    long send = Long.parseLong(sentStr);
                    long receive = Long.parseLong(receivedStr);
                    long cost = receive - send;
                    if (cost <= 0) {
                        return result;
                    }

                    // 超过连接超时三倍的耗时视为无效
                    int connectTimeout = cacheHttpClient.connectTimeoutMillis();
                    // A connect timeout of 0 means no timeout, so the cap is skipped.
                    if (connectTimeout > 0 && cost > 3 * connectTimeout) {
                        return result;
                    }
                    result = cost;
                    return result;
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    private boolean canIntercept(String resourceUrl) {

        if (TextUtils.isEmpty(resourceUrl) || !interceptEnabled) {
            return false;
        }

        try {

            final HttpUrl url = HttpUrl.parse(resourceUrl);

            if (url == null) {
                log("httpUrl == null");
                return false;
            }


            // scheme
            final String scheme = url.scheme();
            if (scheme == null) {
                log("scheme == null");
                return false;
            }

            if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                log("scheme is not http or https");
                return false;
            }


            final String host = url.host();
            if (host == null) {
                log("host == null");
                return false;
            }

            final String path = url.encodedPath();
            if (path == null) {
                log("path == null");
                return false;
            }

            if (!VapUtils.isStaticResource(path)) {
                log(path + " is not a static resource");
                return false;
            }

            return true;

        } catch (Exception e) {

            if (config.isDebug()) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Always builds a GET to resourceUrl, whatever the WebView request's method. The WebView's
     * request headers are copied when present; with a null request no headers are added.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Request buildRequest(String resourceUrl, WebResourceRequest request) {
        Request okHttpRequest = null;
        if (request == null) {
            Request.Builder builder = new Request.Builder();
            builder.url(resourceUrl).get();
            okHttpRequest = builder.build();
        } else {

            Request.Builder builder = new Request.Builder();
            builder.url(resourceUrl);

            builder.get();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Map<String, String> headerContext = request.getRequestHeaders();

                if (headerContext == null || headerContext.size() == 0) {

                } else {
                    Set<Map.Entry<String, String>> entrySet = headerContext.entrySet();
                    for (Map.Entry<String, String> map : entrySet) {
                        builder.addHeader(map.getKey(), map.getValue());
                    }
                }

            }

            okHttpRequest = builder.build();
        }


        return okHttpRequest;
    }


    /**
     * Uses the external cache dir when storage is mounted or not removable, and on API 23+ only if
     * WRITE_EXTERNAL_STORAGE is granted. If that lookup throws or yields null, the internal cache
     * dir is used. Returns a child named uniqueName without creating it.
     */
    public File getDiskCacheFile(Context context, String uniqueName) {

        File cachePath = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    final String path = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(path) || !Environment.isExternalStorageRemovable()) {
                        cachePath = context.getExternalCacheDir();
                    }
                }

            } else {

                final String path = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(path) || !Environment.isExternalStorageRemovable()) {
                    cachePath = context.getExternalCacheDir();
                }
            }
        } catch (Throwable e) {
            if (config.isDebug()) {
                e.printStackTrace();
            }
        }


        if (cachePath == null) {
            cachePath = context.getCacheDir();
        }

        return new File(cachePath, uniqueName);
    }


    /**
     * 创建服务类的实例对象
     *
     * @param clazz 服务类
     * @return 服务类的实现对象
     */
    public <T> T createService(Class<T> clazz) {

        // Uses the common params set by init; before init publicContext is null and
        // createServiceWithContext throws.
        return createServiceWithContext(clazz, publicContext);
    }

    /**
     * 生成对应服务类的实现对象
     *
     * @param clazz  服务类
     * @param params 公共参数实现
     * @return 服务类的实现对象
     */
    private <T> T createServiceWithContext(Class<T> clazz, ParamInterceptor params) {

        if (clazz == null) {
            throw new IllegalStateException("the Class can't be null");
        }

        if (params == null) {
            throw new IllegalStateException("the PublicContext can't be null");
        }

        return RpcProxyFactory.create(clazz, params);
    }


    /**
     * 初始化网络组件,需在使用前调用
     *
     * @param context       应用上下文
     * @param configuration 全局配置
     */
    public void init(Context context, RequestConfig configuration) {

        if (context == null) {
            throw new IllegalArgumentException("Context can't be inited width a null value!");
        }

        if (configuration == null) {
            throw new IllegalArgumentException("Configuration can't be inited width a null value!");
        }


        // The adaptee is replaced on every init call, so a second init drops the adapters set up
        // by the first.
        adapteeManager = new ApmAdaptee();
        adapteeManager.setDebug(configuration.isDebug());


        // 输出log
        if (configuration.isDebug()) {
            adapteeManager.setLogger(new ChunkedLogger());
        }

        if (configuration.isLogEnabled()) {
            adapteeManager.setChannelReader(new LogChannelReader());
        } else {
            adapteeManager.setChannelReader(new ChannelReader());
        }


        adapteeManager.setJsonAdapter(new FastJsonAdapter());


        // Each optional adapter (monitor, session, DNS) has its own try, so a failure disables
        // only that feature. The monitor falls back to LogMonitorAdapter.
        try {

            adapteeManager.setMonitor(new UtMonitorAdapter(configuration.isDebug()));
        } catch (Throwable e) {

            e.printStackTrace();
            adapteeManager.setMonitor(new LogMonitorAdapter());
        }

        try {
            adapteeManager.setSession(new LoginAdapter());

        } catch (Throwable e) {

            e.printStackTrace();
        }

        try {

            final HttpDnsResolver httpDnsResolver = new HttpDnsResolver(new CoreDnsProvider());


            adapteeManager.setDnsResolver(httpDnsResolver);


        } catch (Throwable e) {

            // Without a resolver, VapDns falls back to system DNS.
            e.printStackTrace();

        }


        // The application context is kept instead of the passed one, so no short-lived context
        // such as an Activity is retained.
        appContext = context.getApplicationContext();
        config = configuration;
        publicContext = config.getCommonParams();

        // builder extends the current client; webClientBuilder is a fresh client used only for
        // web resources.
        OkHttpClient.Builder builder = httpClient.newBuilder();
        OkHttpClient.Builder webClientBuilder = new OkHttpClient.Builder();


        // 设置超时

        builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);

        // 设置全局插件

        builder.addInterceptor(new UserAgentInterceptor());
        builder.addInterceptor(new CommonInterceptor());

        // Both clients resolve hosts through VapDns, which asks the adaptee's resolver before
        // system DNS.
        builder.dns(new VapDns());
        webClientBuilder.dns(new VapDns());
        // 设置拦截模式
        interceptEnabled = config.isInterceptEnabled();

        // Config interceptors run after the user-agent and common interceptors. The debug logger
        // is added last, so it sees the request as all of them left it.
        List<Interceptor> interceptorList = config.getInterceptors();
        if (interceptorList != null && interceptorList.size() != 0) {
            for (Interceptor interceptor : interceptorList) {
                builder.addInterceptor(interceptor);
            }
        }


        if (config.isDebug()) {
            builder.addInterceptor(new LoggerInterceptor());
        }

        // Replaces the static client; the shared holder is updated below so VapRuntime picks it
        // up.
        httpClient = builder.build();

//填充默认值
        channelId = TextUtils.isEmpty(config.getChannelId()) ? VapUtils.getChannelId(appContext) : config.getChannelId();
        VapRuntime.channelId = channelId;
        VapRuntime.autoRefresh = configuration.isAutoRefresh();
        VapRuntime.signed = configuration.isSigned();
        VapRuntime.version = configuration.getVersion();
        VapRuntime.cacheEnabled = configuration.isCacheEnabled();
        // appContext and config are already set here, so getBaseUrl stores the environment URL
        // rather than the fixed fallback.
        VapRuntime.baseUrl = getBaseUrl();
        VapRuntime.callback = configuration.getCallback();
        VapRuntime.setEncryptor(new SafeEncryptor(appContext, config.getSignatureCode()));
        VapRuntime.setDecryptor(new ParamProvider(appContext, config.getSignatureCode()));
        clientHolder.setClient(httpClient);
        VapRuntime.setClientHolder(clientHolder);


        try {
            File cacheDir = getDiskCacheFile(appContext, "JalnelixProvidedOkHttp");

            if (cacheDir != null) {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // 10 MiB disk cache (10485760 bytes), for the web-resource client only.
                webClientBuilder.cache(new Cache(cacheDir, 1024 * 1024 * 10));
            }

        } catch (Throwable e) {
            if (config.isDebug()) {
                e.printStackTrace();
            }
        }


        // Built even if the cache setup failed; in that case it runs without a disk cache.
        cacheHttpClient = webClientBuilder.build();

        //注册Handler
        try {
            // Casts the application context to Application; any failure, the cast included, is
            // caught so init continues.
            PhoenixEnvironment.getInstance((Application) context.getApplicationContext()).addMatcher(new WebResourceHandler());
        } catch (Throwable e) {
            if (config.isDebug()) {
                e.printStackTrace();
            }
        }

        try {
            DevSupportManager.getInstance().init(context);
        } catch (Throwable e) {
            if (config.isDebug()) {
                e.printStackTrace();
            }
        }


        // Set only after every step above, so isInitialized stays false if an argument check or an
        // uncaught exception stops init earlier.
        initialized = true;

        sendInitBroadcast();
    }


    /**
     * 添加自定义的拦截器
     *
     * @param interceptor 网络请求拦截器
     */
    public void addInterceptor(Interceptor interceptor) {

        // Each call rebuilds the RPC client with the interceptor appended and swaps it into the
        // shared holder; the web cache client is untouched. Example: a call before init adds to
        // the default client, and init later builds on top of that client, so the interceptor is
        // kept.
        if (interceptor == null) {
            return;
        }

        httpClient = httpClient.newBuilder().addInterceptor(interceptor).build();
        clientHolder.setClient(httpClient);
    }

}
