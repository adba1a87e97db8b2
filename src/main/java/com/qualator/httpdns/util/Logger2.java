package com.qualator.httpdns.util;

import android.util.Log;

public class Logger2 {

    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.d("HttpDns", msg);
        }
    }
}
