/*
 * Reduces the device's connection and SIM operator to small integer codes, which NetworkStore
 * joins into its state string.
 */
package com.qualator.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * 1 for wifi, 2 for mobile, 0 for none.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as none; any type other
            // than wifi counts as mobile.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 3 telecom, 4 mobile, 5 unicom, 0 unknown (by the SIM operator code).
     */
    public static int getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            if (operator == null) {
                return 0;
            }
            // Matches the operator string exactly, so an empty string or an unlisted code falls
            // through to 0.
            if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
                return 3;
            }
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                return 4;
            }
            if (operator.equals("46001") || operator.equals("46006")) {
                return 5;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }
}
