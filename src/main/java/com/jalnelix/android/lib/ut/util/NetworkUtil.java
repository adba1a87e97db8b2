/*
 * Answers connectivity questions from the active NetworkInfo and supplies the page name and app
 * key that go with UT records. isNetworkAvailable, isWifi and isResendAllowed all go through
 * activeNetwork, so a missing connectivity service reads as no network. The page name and app key
 * come from WDUT's static state, not from the Context.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnelix.android.lib.ut.StatConfiguration;
import com.jalnelix.android.lib.ut.WDUT;

/**
 * The network and page state an event is recorded and sent with.
 */
public final class NetworkUtil {

    /**
     * Returns null both when the system gives no ConnectivityManager and when no network is
     * active.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Requires the network to be connected as well as of Wi-Fi type, so a Wi-Fi network that
        // is still connecting yields false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Stored events are sent again only while there is a network.
     */
    public static boolean isResendAllowed(Context context) {
        return isNetworkAvailable(context);
    }

    public static String getPageName(Context context) {
        return WDUT.getCurPage();
    }

    /**
     * UT keeps no referring page outside its page tracker, so records carry none.
     */
    public static String getRefererPage(Context context) {
        return "";
    }

    public static String getAppId() {
        StatConfiguration configuration = WDUT.getStatConfiguration();
        // Falls back to an empty string when no configuration is set or it has no appKey, so
        // callers never get null.
        return configuration == null || configuration.appKey == null ? "" : configuration.appKey;
    }
}
