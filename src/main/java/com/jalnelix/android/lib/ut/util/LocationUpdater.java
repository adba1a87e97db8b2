/*
 * Registers and removes location updates with the Tencent location SDK. startUpdates builds a
 * request at level 1 and registers the single listener field with the manager, and stopUpdates
 * removes that same listener. The listener's callbacks are empty, so no update is acted on here.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.jalnelix.android.lib.ut.WDUT;

public class LocationUpdater {

    private LocationCallback callback;
    private Context context;

    /**
     * Keeps the application context rather than the one passed in, so this object does not hold an
     * Activity alive; the callback is stored as given.
     */
    public LocationUpdater(Context context, LocationCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Returns the manager's own result code, or -1 when building or registering the request
     * throws, after logging the exception.
     */
    public int startUpdates() {
        try {
            TencentLocationManager locationManager = TencentLocationManager.getInstance(context);
            TencentLocationRequest request = TencentLocationRequest.create();
            request.setRequestLevel(1);
            return locationManager.requestLocationUpdates(request, listener);
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Unregisters the listener field that startUpdates registered; errors are logged and
     * swallowed.
     */
    public void stopUpdates(Context context) {
        try {
            TencentLocationManager locationManager = TencentLocationManager.getInstance(context);
            locationManager.removeUpdates(listener);
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
    }

    private TencentLocationListener listener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    };

    public interface LocationCallback {
    }

}
