/*
 * Stand-in for the Tencent location SDK (not served). The SDK is a device service: this one keeps
 * the registered listeners and answers the request codes, but has no positioning engine, so no fix
 * is ever delivered.
 */
package com.tencent.map.geolocation;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TencentLocationManager {

    private static TencentLocationManager instance;

    private final Set<TencentLocationListener> listeners = new CopyOnWriteArraySet<>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** Returns 0, the SDK's code for a request that was registered. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        // The request and its level are ignored, where the SDK shapes its updates by them.
        listeners.add(listener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }
}
