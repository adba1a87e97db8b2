/*
 * Fixed-tag warning and error output Logger uses when building or dispatching fails.
 */
package com.fenvolin.lib.log;

import android.util.Log;

/**
 * 日志库自身的问题直接写 logcat，不经过 Appender
 */
class InternalLogger {
    private static final String TAG = "fenvolin-log";

    static void warn(String msg) {
        Log.w(TAG, msg);
    }

    static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
