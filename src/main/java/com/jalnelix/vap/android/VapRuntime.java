/*
 * Holds the process-wide gateway settings and moves every call over HTTP. A request goes through
 * prepare, encode and newHttpCall. The answer comes back through decode, which undoes encode in
 * reverse order (checksum, decrypt, gunzip), and convert, which rebinds the result to the wanted
 * type. enqueue reports every outcome to the callback through deliver and fail, while execute
 * blocks and throws ApiException. All state is static and shared, so a setter affects every later
 * call.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.vap.android.crypto.Decryptor;
import com.jalnelix.vap.android.crypto.Encryptor;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.vap.android.http.ClientHolder;
import com.jalnelix.vap.android.http.PreparedRequest;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Settings of the gateway client (filled in by VapCore.init) and the sending of calls: the
 * envelope {"context","request"} is gzipped when over 150 bytes (x-gzip: 1), encrypted when
 * signed (x-signkey), and carries a CRC32 x-checksum on plain http; the answer is checked and
 * unpacked the same way in reverse.
 */
public class VapRuntime {

    public static volatile String channelId;
    public static volatile boolean autoRefresh;
    /**
     * Encryption needs signed and a non-empty version; version is also the key name sent in
     * x-signkey.
     */
    public static volatile boolean signed;
    public static volatile String version;
    public static volatile boolean cacheEnabled;
    public static volatile String baseUrl;
    /**
     * Process-wide error listener, told of each failure before the call's own callback; may be
     * null.
     */
    public static volatile ErrorCallback callback;

    private static final String GZIP = "x-gzip";
    private static final String SIGN_KEY = "x-signkey";
    private static final String CHECKSUM = "x-checksum";
    private static final MediaType BINARY = MediaType.parse("application/octet-stream; charset=utf-8");

    /**
     * Both defaults pass bytes through unchanged, so until setEncryptor is called a signed call
     * carries x-signkey with a plain body.
     */
    private static Encryptor encryptor = Encryptor.DEFAULT;
    private static Decryptor decryptor = Decryptor.DEFAULT;
    private static ClientHolder clientHolder = new ClientHolder(new OkHttpClient());
    private static final CallFactory callFactory = new CallFactory();

    public static void setEncryptor(Encryptor encryptor) {
        VapRuntime.encryptor = encryptor;
    }

    public static void setDecryptor(Decryptor decryptor) {
        VapRuntime.decryptor = decryptor;
    }

    public static void setClientHolder(ClientHolder holder) {
        clientHolder = holder;
    }

    public static CallFactory getCallFactory() {
        return callFactory;
    }

    /**
     * Makes the calls to be sent.
     */
    public static class CallFactory {
        /**
         * The call starts with only its request; the status code, status and response text are set
         * while the answer is processed.
         */
        public VapError newCall(PreparedRequest request) {
            VapError call = new VapError();
            call.setRequest(request);
            return call;
        }
    }

    /**
     * Builds the request for the envelope {"context": context, "request": request}.
     */
    public static PreparedRequest prepare(String url, Map<String, Object> context, Object request,
                                          Map<String, String> headers, int timeout, boolean encrypt) {
        Map<String, Object> body = new HashMap<>(2);
        body.put("context", context);
        body.put("request", request);
        // rawBody keeps the plain JSON envelope for copyRequest; body stays null until encode sets
        // the wire bytes.
        PreparedRequest prepared = new PreparedRequest(url, headers, JSON.toJSONBytes(body), null, timeout);
        encode(prepared, encrypt);
        return prepared;
    }

    /**
     * A copy of the request whose envelope carries the given context (for a retry after the
     * token was refreshed).
     */
    public static PreparedRequest copyRequest(PreparedRequest origin, Map<String, Object> context) {
        // Reads the plain envelope, not the wire bytes, so the origin's gzip or encryption doesn't
        // matter; only the context is replaced.
        JSONObject envelope = JSON.parseObject(new String(origin.getRawBody(), StandardCharsets.UTF_8));
        envelope.put("context", context);
        PreparedRequest copy = new PreparedRequest(origin.getUrl(), new HashMap<>(origin.getHeaders()),
                envelope.toJSONString().getBytes(StandardCharsets.UTF_8), null, origin.getTimeout());
        // The copy is encrypted exactly when the origin was, judged by the x-signkey header left
        // by the origin's encode.
        encode(copy, origin.getHeaders().containsKey(SIGN_KEY));
        return copy;
    }

    /**
     * Order matters: gzip, then encrypt, then a checksum over the final bytes, and decode reverses
     * it. The three headers are cleared first so that re-encoding never keeps stale flags.
     */
    private static void encode(PreparedRequest request, boolean encrypt) {
        Map<String, String> headers = request.getHeaders();
        byte[] bytes = request.getRawBody();
        headers.remove(GZIP);
        headers.remove(SIGN_KEY);
        headers.remove(CHECKSUM);
        try {
            // Example: a 150-byte envelope is sent as is, and a 151-byte one is gzipped.
            if (bytes.length > 150) {
                bytes = IoUtil.gzip(bytes);
                headers.put(GZIP, "1");
            }
        } catch (IOException e) {
            // Thrown to whoever prepares the request, not passed to a callback.
            throw new ApiException(-110001, String.format("io gzip error %s", e.getMessage()));
        }
        if (encrypt && IoUtil.isNotEmpty(version)) {
            bytes = encryptor.encrypt(bytes, version);
            headers.put(SIGN_KEY, version);
        }
        // Only non-https URLs get a checksum; the prefix test is case-sensitive.
        if (!request.getUrl().startsWith("https://")) {
            headers.put(CHECKSUM, IoUtil.crc32Key(bytes));
        }
        request.setBody(bytes);
    }

    private static Call newHttpCall(PreparedRequest prepared) {
        Request.Builder builder = new Request.Builder().url(prepared.getUrl());
        for (Map.Entry<String, String> header : prepared.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        builder.post(RequestBody.create(BINARY, prepared.getBody()));
        OkHttpClient client = clientHolder.getClient();
        // A positive timeout, in milliseconds, gets a client derived from the shared one;
        // RpcInvoker.prepare passes 0, so its calls use the client's own timeouts.
        if (prepared.getTimeout() > 0) {
            client = client.newBuilder().callTimeout(prepared.getTimeout(), TimeUnit.MILLISECONDS).build();
        }
        return client.newCall(builder.build());
    }

    /**
     * Sends the call on OkHttp's dispatcher and hands the decoded result or the failure status to
     * the callback.
     */
    public static <T> void enqueue(final VapError call, final ResponseCallback<T> responseCallback) {
        final Call httpCall;
        try {
            // Building the OkHttp request can throw, for example on an unparsable URL; this
            // becomes -110003 for the callback instead of an exception.
            httpCall = newHttpCall(call.getRequest());
        } catch (Exception e) {
            if (responseCallback != null) {
                fail(call, responseCallback, new Status(-110003, String.format("other unknown error %s", e.getMessage()), null));
            }
            return;
        }
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // An I/O failure becomes status -100000; with no callback, not even the global
                // listener is told.
                if (responseCallback == null) {
                    return;
                }
                fail(call, responseCallback, new Status(-100000, String.format("io error %s", e.getMessage()), null));
            }

            @Override
            public void onResponse(Call c, Response response) {
                deliver(call, response, responseCallback);
            }
        });
    }

    /**
     * Sends the call on this thread and returns the envelope's status and result.
     */
    public static ThorResult execute(VapError call) {
        // Blocks the caller; unlike enqueue, failures are thrown as ApiException, and a nonzero
        // status is returned rather than reported.
        try {
            return decode(call, newHttpCall(call.getRequest()).execute());
        } catch (IOException e) {
            throw new ApiException(-100000, String.format("io error %s", e.getMessage()));
        }
    }

    private static <T> void deliver(VapError call, Response response, ResponseCallback<T> responseCallback) {
        // With no callback, the answer is closed unread and nothing is decoded or recorded.
        if (responseCallback == null) {
            response.close();
            return;
        }
        T value;
        try {
            ThorResult result = decode(call, response);
            Status status = result.getStatus();
            if (status == null) {
                throw new ApiException(-110003, "other unknown error: no status");
            }
            call.setStatus(status);
            // A nonzero code is a business failure, passed on as received with its subCode, and
            // the result is not decoded.
            if (status.code != 0) {
                fail(call, responseCallback, status);
                return;
            }
            value = convert(result.getResult(), RpcInvoker.getResultType(responseCallback));
        } catch (ApiException e) {
            fail(call, responseCallback, new Status(e.getCode(), e.getSubCode(), e.getMessage(), e.getDescription()));
            return;
        } catch (Exception e) {
            fail(call, responseCallback, new Status(-110003, String.format("other unknown error %s", e.getMessage()), null));
            return;
        }
        // This is outside the try, so an exception thrown by onSuccess is never turned into
        // onFailure.
        responseCallback.onSuccess(call, value);
    }

    /**
     * The global listener gets the decoded response text, which is null when the failure came
     * before decoding finished.
     */
    private static <T> void fail(VapError call, ResponseCallback<T> responseCallback, Status status) {
        call.setStatus(status);
        if (callback != null) {
            callback.onError(status, call.getResponseString());
        }
        responseCallback.onFailure(call, status);
    }

    /**
     * The HTTP code is recorded first so it is known even when the answer is rejected; the
     * response is closed in every case.
     */
    private static ThorResult decode(VapError call, Response response) throws IOException {
        try {
            call.setStatusCode(response.code());
            if (response.code() != 200) {
                throw new ApiException(-130000, String.format("server code %s not 200 ", response.code()));
            }
            byte[] bytes = response.body().bytes();
            String checksum = response.header(CHECKSUM);
            // The checksum covers the wire bytes, before decryption and gunzip, and is compared
            // ignoring case; a missing header skips the check.
            if (IoUtil.isNotEmpty(checksum) && !checksum.equalsIgnoreCase(IoUtil.crc32Key(bytes))) {
                throw new ApiException(-110000, "client checksum Error");
            }
            // Decryption comes before gunzip, the reverse of encode's order.
            String signKey = response.header(SIGN_KEY);
            if (IoUtil.isNotEmpty(signKey)) {
                bytes = decryptor.decrypt(bytes, signKey);
            }
            if ("1".equals(response.header(GZIP))) {
                bytes = IoUtil.gunzip(bytes);
            }
            call.setResponseBytes(bytes);
            call.setResponseString(new String(bytes, StandardCharsets.UTF_8));
            return JSON.parseObject(bytes, ThorResult.class);
        } finally {
            response.close();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T convert(Object result, Type type) {
        // Calls with no result, or declared as Void, get null without decoding.
        if (result == null || type == Void.class || type == void.class) {
            return null;
        }
        if (type == Object.class) {
            return (T) result;
        }
        // Round-trips through a JSON string, so the generic parsed value is rebound to the target
        // type, generics included.
        return JSON.parseObject(JSON.toJSONString(result), type);
    }

    /**
     * The result type named by the callback's type argument, e.g. HomeIndexResponse for
     * {@code new VapCallback<HomeIndexResponse>() {...}}.
     */
    public static Type resolveType(Object responseCallback) {
        // Only the first type argument of each generic superclass counts; a type variable, as in
        // Base<T> extends VapCallback<T>, is skipped and the search moves one class up.
        Class<?> clazz = responseCallback.getClass();
        while (clazz != null && clazz != Object.class) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (!(argument instanceof java.lang.reflect.TypeVariable)) {
                    return argument;
                }
            }
            clazz = clazz.getSuperclass();
        }
        // When no concrete argument is found, Object is returned, so convert hands back the parsed
        // value untouched.
        return Object.class;
    }
}
