/*
 * Stores every value as a string in the private "Splash" shared preferences and parses it back on
 * read. Readers fall back to the caller's default when a key is missing, empty or unparsable. So
 * an empty string written by a caller reads back as the default.
 */
package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class SplashPrefs {

    private static SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences("Splash", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        putValue(context, key, value);
    }

    public static String getString(final Context context, String key) {
        return getStringOrDefault(context, key, null);
    }

    /**
     * An empty stored value counts as absent, and any exception while reading also yields def.
     */
    public static String getStringOrDefault(final Context context, String key, String def) {
        String result;
        try {
            result = getStringRaw(context, key, def);
            if (TextUtils.isEmpty(result)) {
                result = def;
            }
        } catch (Exception e) {
            result = def;
        }
        return result;
    }

    //maybe return null
    public static String getStringRaw(Context context, String key, String def) {
        SharedPreferences ret = getPrefs(context);
        return ret.getString(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        putValue(context, key, value + "");
    }

    /**
     * The raw read passes the default as text, so a missing key parses back to defaultValue.
     * Stored text such as "abc" fails to parse, and the caught exception yields defaultValue.
     */
    public static int getInt(final Context context, String key, int defaultValue) {
        String intStr;
        int result;
        try {
            intStr = getStringRaw(context, key, defaultValue + "");
            if (!TextUtils.isEmpty(intStr)) {
                result = Integer.parseInt(intStr);
            } else {
                result = defaultValue;
            }
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    public static void putLong(Context context, String key, long value) {
        putValue(context, key, value + "");
    }


    /**
     * Follows the same rules as getInt, so the -1 values written by clearCache read back as -1.
     */
    public static long getLong(final Context context, String key, long defaultValue) {
        String longStr;
        long result;
        try {
            longStr = getStringRaw(context, key, defaultValue + "");
            if (!TextUtils.isEmpty(longStr)) {
                result = Long.parseLong(longStr);
            } else {
                result = defaultValue;
            }
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Ignores an empty key or a null value. commit writes synchronously before the method returns.
     */
    public static void putValue(Context context, String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(key, String.valueOf(value));
            ed.commit();
        }
    }
}
