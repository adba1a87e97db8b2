/*
 * Static helpers that read app and device facts from the platform; most of them catch every
 * exception and return a fixed fallback instead of throwing.
 */
package com.qualator.network.vap.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.UUID;

/**
 * Facts about the app and device that go with every gateway call.
 */
public class EnvUtils {

    /**
     * Generated once when the class loads, so it stays the same for the whole process and changes
     * on each restart.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The manifest meta-data API_VERSION, or null.
     */
    public static String getApiVersion(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Meta-data that is not a string, such as a number, is converted with String.valueOf.
            Object version = metaData == null ? null : metaData.get("API_VERSION");
            return version == null ? null : String.valueOf(version);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds the process whose name equals the package name; only foreground importance counts as
     * foreground, and no match or no process list gives background.
     */
    public static String getAppStatus(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? "foreground" : "background";
                }
            }
        }
        return "background";
    }

    /**
     * The SIM operator's MCC+MNC as a number, 0 when unknown.
     */
    public static int getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty or non-numeric operator makes parseInt throw, which gives 0.
            return Integer.parseInt(tm.getSimOperator());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // An absent or disconnected network reports none; any type other than wifi reports
            // mobile; exceptions report unknown.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Ignores its argument and returns the process-wide id.
     */
    public static String getSessionId(Context context) {
        return SESSION_ID;
    }
}
