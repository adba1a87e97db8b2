/*
 * Reports the current network type as a small integer. It keeps the application context as a
 * process-wide singleton and reads ConnectivityManager on every call.
 */
package com.qualator.upload.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network type the upload chooses its way by: -1 unknown, 0 none, 1 wifi, 2 2G, 3 3G, 4 4G.
 */
public class NetworkStateMonitor {

    /**
     * Created eagerly, so getInstance never returns null. It still needs init before it gives
     * useful answers.
     */
    private static final NetworkStateMonitor instance = new NetworkStateMonitor();
    private Context appContext;

    public static NetworkStateMonitor getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context avoids holding on to an Activity passed in by the
        // caller.
        appContext = context.getApplicationContext();
    }

    public int getNetworkType() {
        // Before init the answer is -1.
        if (appContext == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no active network and gives 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Ethernet counts as 1, the same as wifi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 1;
        }
        // Only the listed mobile subtypes map to 2 or 4. Every other subtype, including UMTS, HSPA
        // and NETWORK_TYPE_UNKNOWN, falls to 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 3;
        }
    }
}
