/*
 * Shows short toasts with fixed sign-in messages, and offers a process-wide double-tap guard, a
 * connectivity check and the app name taken from the LoginManager singleton.
 */
package com.jalnelix.login.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalnelix.login.LoginManager;

/**
 * Toasts and small checks of the sign-in pages.
 */
public class ToastUtil {
    private static final long FAST_CLICK_INTERVAL = 500L;
    /**
     * Shared by every caller, so a tap on one page counts against a tap on another; it starts at
     * 0, so the first call reads as slow.
     */
    private static long lastClickTime;

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showRetryToast(Context context) {
        show(context, "系统开小差，请稍后重试");
    }

    public static void showLoginSuccessToast(Context context) {
        show(context, "登录成功");
    }

    /**
     * True when called again within 500 ms of the last call.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        // Updated even when the call is fast: taps at 1000, 1400 and 1800 ms make the last two
        // fast, each measured against the one before.
        lastClickTime = now;
        return fast;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both read as
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app the sign-in runs for, as the risk check page names it.
     */
    public static String getAppId() {
        return LoginManager.getInstance().getAppName();
    }
}
