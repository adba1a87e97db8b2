/*
 * Reads and writes strings in the sign-in library's private preferences file, committing
 * synchronously so callers learn whether a write was saved, and drains an input stream into a byte
 * array.
 */
package com.jalnelix.login.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The sign-in library's own preferences file.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "wd_login";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, so callers cannot tell an absent value from a
        // stored empty one.
        return prefs(context).getString(key, "");
    }

    /**
     * Written at once; false when the write did not reach the file.
     */
    public static boolean putString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean remove(Context context, String key) {
        // Like putString, reports through commit whether the removal reached the file.
        return prefs(context).edit().remove(key).commit();
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, so the whole stream ends up in
            // memory.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            is.close();
        }
    }
}
