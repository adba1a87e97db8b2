/*
 * Tells whether Build.MANUFACTURER matches either of two maker names, ignoring case.
 */
package com.jalnelix.login.util;

import android.os.Build;

/**
 * Tells the phone maker's system apart.
 */
public class RomUtil {

    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
