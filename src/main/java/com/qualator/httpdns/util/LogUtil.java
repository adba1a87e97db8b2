/*
 * Writes debug messages under the HttpDns tag only while the static enabled flag is set; the flag
 * is off by default.
 */
package com.qualator.httpdns.util;

import android.util.Log;

public class LogUtil {

    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.d("HttpDns", msg);
        }
    }
}
