/*
 * Stores the access and refresh tokens in a preferences file of their own, apart from PrefsUtil's,
 * committing each write at once; an unset token reads as an empty string.
 */
package com.jalnelix.login.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the access token and the refresh token of the session.
 */
public class TokenStore {
    private static final String PREFS_NAME = "wd_login_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, String token) {
        // commit blocks until the value is written, and its success result is dropped.
        prefs(context).edit().putString(KEY_TOKEN, token).commit();
    }

    public static void saveRefreshToken(Context context, String refreshToken) {
        prefs(context).edit().putString(KEY_REFRESH_TOKEN, refreshToken).commit();
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    public static String getRefreshToken(Context context) {
        return prefs(context).getString(KEY_REFRESH_TOKEN, "");
    }

    public static void clear(Context context) {
        // Wipes the whole token file, so both tokens go together.
        prefs(context).edit().clear().commit();
    }
}
