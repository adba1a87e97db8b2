/*
 * Stamps each outgoing request with the VapRuntime version header before passing it down the
 * chain.
 */
package com.qualator.network.vap.interceptor;

import com.jalnelix.vap.android.VapRuntime;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the client's VAP version to every gateway request.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Without a version the request goes on unchanged; header replaces any existing
        // x-vap-version value rather than adding a second one.
        if (VapRuntime.version == null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("x-vap-version", VapRuntime.version).build());
    }
}
