/*
 * Helpers for the app's channel id and for telling static files apart by their path suffix.
 */
package com.qualator.network.vap.util;

import android.content.Context;

import java.util.Locale;

public class VapUtils {

    private static final String[] STATIC_SUFFIXES = {".js", ".css", ".html", ".htm", ".png", ".jpg",
            ".jpeg", ".gif", ".webp", ".svg", ".ico", ".woff", ".woff2", ".ttf", ".json"};

    /**
     * The app's package name, which the user agent maps to the app's short name.
     */
    public static String getChannelId(Context context) {
        return context.getPackageName();
    }

    public static boolean isStaticResource(String path) {
        // Lowercases with Locale.US so "APP.JS" matches on any device locale; a path with a query
        // such as "a.js?v=1" does not match, and a null path throws.
        String lower = path.toLowerCase(Locale.US);
        for (String suffix : STATIC_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
