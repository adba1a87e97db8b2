/*
 * Keeps a "type_carrier" string built from NetworkUtil codes in a process-wide singleton; it is
 * computed on the first read and changes only when refresh is called.
 */
package com.qualator.httpdns.network;

import android.content.Context;

import com.qualator.httpdns.util.NetworkUtil;

/**
 * The current network (type and carrier) as one string, refreshed on demand.
 */
public class NetworkStore {

    private static NetworkStore instance;

    private final Context context;
    private volatile String networkState;

    private NetworkStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept as its application context; contexts passed later are
     * ignored.
     */
    public static synchronized NetworkStore getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStore(context);
        }
        return instance;
    }

    public void refresh() {
        // E.g. wifi with carrier code 4 gives "1_4".
        networkState = NetworkUtil.getNetworkType(context) + "_" + NetworkUtil.getCarrier(context);
    }

    public String getNetworkState() {
        if (networkState == null) {
            refresh();
        }
        return networkState;
    }
}
