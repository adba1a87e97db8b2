/*
 * Reads the config version header from each gateway response and hands any non-empty value to
 * ConfigManager, returning the response untouched.
 */
package com.qualator.configcenter;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Reads the server's config version from each gateway answer; a newer one makes ConfigManager
 * fetch the config again.
 */
class ConfigInterceptor implements Interceptor {

    static final String HEADER = "x-client-key-cache-version";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Proceeds first because the version comes on the response, not the request; a missing or
        // empty header skips the check entirely.
        Response response = chain.proceed(chain.request());
        String version = response.header(HEADER);
        if (!TextUtils.isEmpty(version)) {
            ConfigManager.getInstance().checkCacheVersion(version);
        }
        return response;
    }
}
