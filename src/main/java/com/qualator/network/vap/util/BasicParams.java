/*
 * Builds a fresh map of platform, SDK level, brand, model, package name and app version on every
 * call, so callers may modify it freely.
 */
package com.qualator.network.vap.util;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * App and device parameters sent in every call's context.
 */
public class BasicParams {

    public static Map<String, Object> get(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("os", Build.VERSION.SDK_INT);
        params.put("brand", Build.BRAND);
        params.put("mid", Build.MODEL);
        params.put("appid", context.getPackageName());
        // The version is an empty string when the package lookup fails.
        params.put("version", EnvUtils.getAppVersion(context));
        return params;
    }
}
