/*
 * A short-lived Android service: on creation it enters the foreground with an empty notification,
 * leaves the foreground at once, removing that notification, and then stops itself; it offers no
 * binding.
 */
package com.qualator.tinker.update;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalnelix.tinker.log.TinkerLog;

public class PatchHideService extends Service {

    private static final String TAG = "Tinker.PatchHideService";

    @Override
    public IBinder onBind(Intent intent) {
        TinkerLog.info(TAG, "PatchHideService onBind");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TinkerLog.info(TAG, "PatchHideService onCreate");
        // Any failure in these three calls is logged and swallowed, so onCreate still returns
        // normally.
        try {
            startForeground(10000, new Notification());
            stopForeground(true);
            stopSelf();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TinkerLog.error(TAG, throwable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TinkerLog.info(TAG, "PatchHideService onDestroy");
    }
}
