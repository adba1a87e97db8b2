/*
 * Writes one line through VapCore's log before each call and one after it, the second with the
 * elapsed milliseconds.
 */
package com.qualator.network.vap.interceptor;

import com.qualator.network.vap.core.VapCore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer code (debug builds).
 */
public class LoggerInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        VapCore.getInstance().log("--> " + request.method() + " " + request.url());
        // The time covers the rest of the chain; if proceed throws, only the outgoing line is
        // written.
        Response response = chain.proceed(request);
        VapCore.getInstance().log("<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
