/*
 * Thin wrapper over android.util.Log. log writes at debug, info at info, warn at warning, and
 * error at error with the throwable's stack; only log(tag, message) uses the caller's tag instead
 * of VdPlayer. The private constructor blocks instances.
 */
package com.jalnelix.android.lib.vdplayer.widget;

import android.util.Log;

/**
 * The player's log, on android.util.Log under the tag "VdPlayer".
 */
public final class Logger {
    private static final String TAG = "VdPlayer";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
