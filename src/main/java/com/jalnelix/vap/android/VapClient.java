/*
 * Sends JSON API calls over a pluggable HTTP executor and decodes the replies. sendRequest builds
 * a URL from basePath, a host and the API's scope, name and version, lets registered interceptors
 * rewrite the URL, headers and context, and serializes {context, request} to bytes. buildRequest
 * then optionally gzips, encrypts and checksums those bytes, and handleResponse undoes these steps
 * in reverse order, parses a Result and hands a typed value to the callback. All configuration is
 * static and shared by every call. Exceptions in the chain end in the callback's onFailure and an
 * error report.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.vap.android.crypto.Decryptor;
import com.jalnelix.vap.android.crypto.Encryptor;
import com.jalnelix.vap.android.http.DefaultHttpExecutor;
import com.jalnelix.vap.android.http.HttpExecutor;
import com.jalnelix.vap.android.http.PreparedRequest;
import com.jalnelix.vap.android.http.Response2;
import com.jalnelix.vap.android.interceptor.ContextProcessor;
import com.jalnelix.vap.android.interceptor.HeaderProcessor;
import com.jalnelix.vap.android.interceptor.HeaderProvider;
import com.jalnelix.vap.android.interceptor.UrlProcessor;
import com.jalnelix.vap.android.report.ReportBuilder;
import com.jalnelix.vap.android.report.ReportHandler;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * vap-client
 */
public class VapClient {

    /**
     * basePath must always be set, or sendRequest fails with -120004. defaultHost is needed only
     * when no HostProvider is passed.
     */
    public static String basePath = null;
    public static String defaultHost = null;

    static String binaryContentType = "application/octet-stream; charset=utf-8";
    static String contentTypeHeader = "content-type";
    static String gzipHeader = "x-gzip";
    static String signKeyHeader = "x-signkey";
    static String checksumHeader = "x-checksum";

    /**
     * These flags are read on every buildRequest and injectContext call, so changing them affects
     * only requests built afterwards.
     */
    public static boolean gzipEnabled = true;
    public static boolean encryptEnabled = false;
    public static boolean checksumEnabled = true;

    /**
     * Used as the encryption key and echoed in the x-signkey header, but only when encryptEnabled
     * is set and VapUtils.isNotEmpty accepts it.
     */
    public static String signKey = "3.0.1";

    private static HttpExecutor httpExecutor = new DefaultHttpExecutor();

    private static Encryptor encryptor = Encryptor.DEFAULT;
    private static Decryptor decryptor = Decryptor.DEFAULT;

    private static ReportHandler reporter = ReportHandler.DEFAULT;



    /**
     * Null arguments are ignored here and in the other setters, so the current executor, reporter
     * or crypto objects stay in place.
     */
    public static void setHttpExecutor(HttpExecutor httpExecutor) {
        if (httpExecutor != null) {
            VapClient.httpExecutor = httpExecutor;
        }
    }

    public static HttpExecutor getHttpExecutor() {
        return httpExecutor;
    }

    public static void setReporter(ReportHandler reporter) {
        if (reporter != null) {
            VapClient.reporter = reporter;
        }
    }

    public static ReportHandler getReporter() {
        return reporter;
    }

    public static void setEncryptor(Encryptor aEncryptor) {
        if (aEncryptor != null) {
            encryptor = aEncryptor;
        }
    }

    public static void setDecryptor(Decryptor aDecryptor) {
        if (aDecryptor != null) {
            decryptor = aDecryptor;
        }
    }

    public static Decryptor getDecryptor() {
        return decryptor;
    }

    public static <T> void sendRequest(HostProvider hostProvider, ApiDescriptor apiDescriptor, final Object request, Map<String, Object> context, ResultCallback<T> resultCallback) {
        PreparedRequest preparedRequest = null;
        Response2 response = null;
        try {
            // This check runs before any work, so a missing base path or host surfaces through
            // onFailure with code -120004.
            if (basePath == null || (hostProvider == null && defaultHost == null)) {
                throw new ApiException(-120004, "host == null");
            }
            if (hostProvider == null && defaultHost == null) {
                throw new ApiException(-120000, "host == null");
            }
            // host
            String host = hostProvider == null ? defaultHost : hostProvider.getHost();

            // 1. build path:
            String mustPath = VapUtils.join("/",basePath,host
                    ,apiDescriptor.getScope(),apiDescriptor.getName(),apiDescriptor.getVersion()).toString();

            StringBuilder path = new StringBuilder(mustPath);
            String url =  path.toString();

            // Url处理器
            List<UrlProcessor> urlProcessors = InterceptorRegistry.getUrlProcessors(apiDescriptor.getScope(), apiDescriptor.getName(),
                    apiDescriptor.getVersion());

            // Each URL processor receives the previous one's output, and an empty result keeps the
            // current URL, so processors chain in registry order.
            if(urlProcessors != null && urlProcessors.size()!=0){
                for(UrlProcessor urlProcessor : urlProcessors){
                    // The https flag is recomputed from the current URL, so a processor that
                    // changes the scheme changes what later processors see.
                    String modifyUrl = urlProcessor.process(url,checkIsHttps(url));
                    if(!VapUtils.isEmpty(modifyUrl)){
                        url = modifyUrl;
                    }
                }
            }

            // 2. build headers:
            Map<String, String> headers = new HashMap<>();
            // A null context becomes a fresh map. A caller-supplied map is mutated in place by the
            // merges and processors below.
            if (context == null) {
                context = new HashMap<>();
            }

            // Header sources are applied in a fixed order, and later ones win on key clashes: the
            // global injector, then per-API providers, the static injector and the processors.
            headers.put("x-origin", "vap");

            // "全局"Header注入器
            if(InterceptorRegistry.getGlobalHeaderInjector() != null){
                Map<String,String> header = InterceptorRegistry.getGlobalHeaderInjector().getHeaders();
                if(header != null && header.size()!=0){
                    headers.putAll(header);
                }
            }

            // Header注入
            List<HeaderProvider> headerProviders = InterceptorRegistry.getHeaderProviders(apiDescriptor.getScope()
                    ,apiDescriptor.getName(),apiDescriptor.getVersion());

            if(headerProviders != null && headerProviders.size()!=0){
                for(HeaderProvider headerProvider : headerProviders){
                    Map<String,String> header = headerProvider.getHeaders();
                    if(header != null && header.size()!=0){
                        headers.putAll(header);
                    }
                }
            }

            // Header静态注入器
            if(InterceptorRegistry.getStaticHeaderInjector() != null){
                InterceptorRegistry.getStaticHeaderInjector().inject(headers);
            }

            // Header注入Processor
            List<HeaderProcessor> headerProcessors = InterceptorRegistry.getHeaderProcessors(apiDescriptor.getScope(),apiDescriptor.getName()
                    ,apiDescriptor.getVersion());

            if(headerProcessors != null && headerProcessors.size()!=0){
                for(HeaderProcessor headerProcessor : headerProcessors){
                    headerProcessor.process(headers);
                }
            }
            // The content type is set after every interceptor, so no provider or processor can
            // change it.
            headers.put(contentTypeHeader, binaryContentType);


            // 3. build context:

            if(request instanceof BaseRequest){
                // Context carried by the request is merged before the static injector and the
                // processors run, so they can overwrite its keys.
                Map<String,Object> contextTemp = ((BaseRequest) request).getContext();
                if(contextTemp != null && contextTemp.size()!=0){
                    context.putAll(contextTemp);
                }
            }

            // Context静态注入器
            if(InterceptorRegistry.getStaticContextInjector() != null){
                InterceptorRegistry.getStaticContextInjector().inject(context);
            }

            // Context注入Processor
            List<ContextProcessor> contextProcessors  = InterceptorRegistry.getContextProcessors(apiDescriptor.getScope(),apiDescriptor.getName()
                    ,apiDescriptor.getVersion());

            if(contextProcessors != null && contextProcessors.size()!=0){
                for(ContextProcessor contextProcessor : contextProcessors){
                    contextProcessor.process(context);
                }
            }

            // 4. build body:
            Map<String, Object> body = new HashMap<>(2);
            // The wire body is a JSON object with exactly the keys context and request, serialized
            // by fastjson.
            body.put("context", context);
            body.put("request", request);

            byte[] bodyBytes = JSON.toJSONBytes(body);
            // The headers map passed here is changed further by buildRequest, which adds the gzip,
            // sign key and checksum headers.
            preparedRequest = buildRequest(url, bodyBytes, headers, apiDescriptor.getTimeout());

            // 5. call http executor
            response = httpExecutor.execute(preparedRequest);
            // The request is attached so that failure handling and reports can see what was sent.
            response.setRequest(preparedRequest);
            // 6. process response
            handleResponse(response, resultCallback);
        } catch (ApiException apiException) {
            apiException.printStackTrace();
            Status status = new Status(apiException.getCode(), apiException.getSubCode(), apiException.getMessage(),
                apiException.getDescription());
            // If the failure came before execute returned, a blank Response2 is created, and
            // preparedRequest may then still be null.
            if (response == null) {
                response = new Response2();
                response.setRequest(preparedRequest);
            }
            response.setStatus(status);
            if (resultCallback != null) {
                resultCallback.onFailure(response, response.getStatus());
            }

            try{
                // The report is sent with the error flag set to true. Any failure while reporting
                // is swallowed, so it cannot escape sendRequest.
                reporter.report(ReportBuilder.build(reporter.getReportContext(),response,response.getStatus(),true));
            }catch (Throwable e){

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception other than ApiException, including runtime errors from interceptors or
            // serialization, maps to code -110003 with the exception's message embedded.
            Status status = new Status(-110003, String.format("other unknown error %s", e.getMessage()), null);
            if (response == null) {
                response = new Response2();
                response.setRequest(preparedRequest);
            }
            response.setStatus(status);
            if (resultCallback != null) {
                resultCallback.onFailure(response, response.getStatus());
            }

            try{
                reporter.report(ReportBuilder.build(reporter.getReportContext(),response,response.getStatus(),true));
            }catch (Throwable ee){

            }
        }
    }

    /**
     * build request
     *
     * @throws ApiException
     */
    public static final PreparedRequest buildRequest(String url, byte[] bodyBytes, Map<String, String> headers, int timeOutInMillSecond) {
        PreparedRequest preparedRequest;
        if (headers == null) {
            throw new ApiException(-120005, "headers == null");
        }
        try {

            // The content type is filled in only when it is absent. The caller's map is also
            // mutated below with x-gzip, x-signkey and x-checksum.
            if (!headers.containsKey(contentTypeHeader)) {
                headers.put(contentTypeHeader, binaryContentType);
            }

            boolean isHttps = checkIsHttps(url);

            byte[] finalBodyBytes = null;
            byte[] payloadBuffer = null;
            byte[] gzippedBytes = null;
            // Only bodies over 150 bytes are gzipped. A 151-byte body is compressed and flagged
            // with x-gzip 1, while a 150-byte body goes as is.
            if (gzipEnabled && (bodyBytes.length > 150)) {
                gzippedBytes = VapUtils.gzip(bodyBytes);
                payloadBuffer = gzippedBytes;
                headers.put(gzipHeader, "1");
            } else {
                payloadBuffer = bodyBytes;
            }

            byte[] encrytedBytes = null;
            // Encryption wraps the bytes that may already be gzipped, so the receiver must decrypt
            // before gunzipping.
            if (encryptEnabled && (VapUtils.isNotEmpty(signKey))) {
                encrytedBytes = encryptor.encrypt(payloadBuffer, signKey);
                finalBodyBytes = encrytedBytes;
                headers.put(signKeyHeader, signKey);
            } else {
                finalBodyBytes = payloadBuffer;
            }

            if ((!isHttps) & (checksumEnabled)) {
                String checksum = VapUtils.checksum(finalBodyBytes);
                headers.put(checksumHeader, checksum);
            }
            // Both the uncompressed JSON and the final bytes are kept, so injectContext can
            // rebuild the body from the raw JSON.
            preparedRequest = new PreparedRequest(url, headers, bodyBytes, finalBodyBytes, timeOutInMillSecond);
        } catch (IOException ioException) {
            // An IOException from these stages becomes ApiException -110001. Other exceptions
            // propagate unchanged.
            throw new ApiException(-110001, String.format("io gzip error %s", ioException.getMessage()));
        }
        return preparedRequest;
    }


    /**
     * rebuild the request body with the given context
     *
     * @throws ApiException
     */
    public static final PreparedRequest injectContext(PreparedRequest originRequest, Map<String, Object> context) {
        PreparedRequest retryRequest;
        // Returns null for a null request or one without headers. Otherwise the same
        // PreparedRequest is changed in place and returned, not a copy.
        if (originRequest == null) {
            retryRequest = null;
        } else {
            Map<String,String> headers = originRequest.getHeaders();
            if (headers == null) {
                retryRequest = null;
            } else {
                try {
                    String url = originRequest.getUrl();
                    boolean isHttps = checkIsHttps(url);
                    byte[] originBytes = originRequest.getRawBody();
                    // The raw body is decoded with the platform charset, its context key is
                    // replaced wholesale, and it is re-encoded the same way.
                    JSONObject originRequestJsonObject = JSON.parseObject(new String(originBytes));
                    originRequestJsonObject.put("context", context);
                    byte[] unGzipBytes = originRequestJsonObject.toJSONString().getBytes();
                    // The raw body is updated first, so a later call again starts from the new
                    // JSON.
                    originRequest.setRawBody(unGzipBytes);
                    byte[] afterGzipBytes = null;
                    // The same gzip, encryption and checksum stages as buildRequest are applied to
                    // the rebuilt JSON, with the same 150-byte threshold.
                    if (gzipEnabled && (unGzipBytes.length > 150)) {
                        afterGzipBytes = VapUtils.gzip(unGzipBytes);
                        headers.put(gzipHeader, "1");
                    } else {
                        afterGzipBytes = unGzipBytes;
                    }

                    byte[] encryptedBytes = null;
                    if (encryptEnabled && (VapUtils.isNotEmpty(signKey))) {
                        encryptedBytes = encryptor.encrypt(afterGzipBytes, signKey);
                        headers.put(signKeyHeader, signKey);
                    } else {
                        encryptedBytes = afterGzipBytes;
                    }

                    if ((!isHttps) & (checksumEnabled)) {
                        String checksum = VapUtils.checksum(encryptedBytes);
                        headers.put(checksumHeader, checksum);
                    }

                    originRequest.setBody(encryptedBytes);
                    retryRequest = originRequest;
                } catch (IOException ioException) {
                    throw new ApiException(-110001, String.format("io gzip error %s", ioException.getMessage()));
                }
            }
        }
        return retryRequest;
    }



    public static final <T> void handleResponse(Response2 response, ResultCallback<T> callback) {
        // Any HTTP status other than 200 is rejected before the body is read.
        if (response.getStatusCode() != 200) {
            throw new ApiException(-130000, String.format("server code %s not 200 ", response.getStatusCode()));
        }
        byte[] bodyBytes = response.getBody();

        String inSignKey = response.getHeader(signKeyHeader);
        String inGzip = response.getHeader(gzipHeader);
        String inChecksum = response.getHeader(checksumHeader);

        // The checksum is verified on the bytes as received, before decryption and gunzip,
        // mirroring the order used when sending.
        if (VapUtils.isNotEmpty(inChecksum)) {
            String localChecksum = VapUtils.checksum(bodyBytes);
            if (!inChecksum.equalsIgnoreCase(localChecksum)) {
                throw new ApiException(-110000, "client checksum Error");
            }
        }

        // The decryption key comes from the response's x-signkey header, not from the static
        // signKey.
        if (VapUtils.isNotEmpty(inSignKey)) {
            bodyBytes = decryptor.decrypt(bodyBytes, inSignKey);
        }

        // Only the exact value 1 triggers gunzip, matching what buildRequest sets.
        if ("1".equals(inGzip)) {
            try {
                bodyBytes = VapUtils.gunzip(bodyBytes);
            } catch (IOException ioException) {
                throw new ApiException(-110001, String.format("io gzip error %s", ioException.getMessage()));
            }
        }

        // A null result or null status is thrown so sendRequest delivers it through onFailure
        // and the error report.
        Result result = JSON.parseObject(bodyBytes, Result.class);
        if (result == null || result.getStatus() == null) {
            throw new ApiException(-110003, "other unknown error result or status == null");
        }

        if (result != null) {
            if (result.getStatus() != null) {
                if(result.getResult() != null){
                    // The result is stored in its toString form, which is JSON text for fastjson
                    // objects and arrays.
                    response.setResult(result.getResult().toString());
                }else{
                    response.setResult(null);
                }

                response.setStatus(result.getStatus());

                // A non-zero status code from the server becomes an ApiException carrying its
                // code, subCode, message and description.
                if (result.getStatus().code != 0) {
                    throw new ApiException(result.getStatus().code,
                        result.getStatus().subCode,
                        result.getStatus().message, result.getStatus().description);
                } else {
                    // Without a callback, a success is only reported.
                    if (callback == null) {
                        try {
                            reporter.report(ReportBuilder.build(reporter.getReportContext(), response, result.getStatus(), false));
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        Object resultObject = result.getResult();
                        if (resultObject == null) {
                            callback.onSuccess(response, null);
                        } else if (resultObject instanceof JSONObject || resultObject instanceof JSONArray) {
                            // The target type is chosen in this order: type reference, then result
                            // type, then result class, and finally the callback's own generic
                            // argument.
                            if (callback.getTypeReference() != null) {
                                Object x = VapUtils.parse(resultObject.toString(), callback.getTypeReference());
                                callback.onSuccess(response, (T) x);
                            } else if (callback.getResultType() != null) {
                                T x = VapUtils.parse(resultObject.toString(), callback.getResultType());
                                callback.onSuccess(response, x);
                            } else if (callback.getResultClass() != null) {
                                T x = JSON.parseObject(resultObject.toString(), callback.getResultClass());
                                callback.onSuccess(response, x);
                            } else {
                                // 从回调的泛型参数推断结果类型
                                Type superClass = callback.getClass().getGenericSuperclass();
                                Type type = null;
                                if (superClass instanceof ParameterizedType) {
                                    type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
                                } else {
                                    type = callback.getClass().getGenericInterfaces()[0];
                                    type = ((ParameterizedType) type).getActualTypeArguments()[0];
                                }
                                callback.onSuccess(response, JSON.parseObject(resultObject.toString(), type));
                            }
                        } else {
                            // Scalar results such as strings or numbers are passed through with an
                            // unchecked cast and no conversion.
                            callback.onSuccess(response, (T) resultObject);
                        }
                        try {
                            // Success reports use the error flag false, and any error while
                            // reporting is only printed.
                            reporter.report(ReportBuilder.build(reporter.getReportContext(), response, result.getStatus(), false));
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    private static boolean checkIsHttps(String url) {
        boolean isHttps = false;
        if (url != null && url.startsWith("https://")) {
            isHttps = true;
        }
        return isHttps;
    }

    /**
     * Mirrors the response body shape {status, result}. The result field stays an untyped fastjson
     * value until handleResponse converts it.
     */
    public static class Result implements Serializable {

        Status status;
        Object result;


        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "Result{" +
                "status=" + status +
                ", result=" + result +
                '}';
        }
    }
}
