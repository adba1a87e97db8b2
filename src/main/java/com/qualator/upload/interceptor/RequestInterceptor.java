/*
 * OkHttp interceptor that rewrites each outgoing request with a fixed User-Agent before passing it
 * down the chain.
 */
package com.qualator.upload.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks each upload request with the client that sends it.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", "WDUpload/0.1.9")
                .build();
        return chain.proceed(request);
    }
}
