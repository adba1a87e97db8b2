/*
 * Loads LeakCanary through reflection, so the library is used only when it is present at runtime,
 * and forwards leak reports as analytics events. init calls LeakCanary.install and registers a
 * local broadcast receiver for the leak action. release unregisters that receiver and reflectively
 * calls close on the object that install returned.
 */
package com.jalnelix.android.lib.pt;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.android.lib.ut.util.CodecUtil;

import java.lang.reflect.Method;

class LeakCanaryMonitor {

    private static volatile LeakCanaryMonitor instance;

    private LeakReceiver receiver;
    private Object leakCanary;

    private LeakCanaryMonitor() {
    }

    static LeakCanaryMonitor getInstance() {
        if (instance == null) {
            synchronized (LeakCanaryMonitor.class) {
                if (instance == null) {
                    instance = new LeakCanaryMonitor();
                }
            }
        }
        return instance;
    }

    void init(Application application) {
        try {
            // A missing class throws ClassNotFoundException, which is caught below and only
            // logged, so receiver and leakCanary both stay null.
            Class leakCanaryClass = Class.forName("com.squareup.leakcanary.LeakCanary");
            if (leakCanaryClass != null) {
                Method method = leakCanaryClass.getMethod("install", Application.class);
                // A static method, so the target argument is null; the returned object is kept for
                // release.
                leakCanary = method.invoke(null, application);

                IntentFilter intentFilter = new IntentFilter("com.jalnelix.ACTION_MEMORY_LEAK");
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(application);
                receiver = new LeakReceiver();
                // Registered through LocalBroadcastManager, so only broadcasts sent within this
                // process through that manager reach it.
                broadcastManager.registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
    }

    void release(Context context) {
        if (receiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }

        if (leakCanary != null) {
            // getDeclaredMethod searches only the runtime class itself, not inherited methods; a
            // missing close throws and is logged.
            Class callerClazz = leakCanary.getClass();
            try {
                Method close = callerClazz.getDeclaredMethod("close");
                close.invoke(leakCanary);
            } catch (Exception e) {
                WDUT.logger.error(e.getMessage(), e);
            }
        }
    }

    private static class LeakReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The leak text arrives in the leakInfo extra and is sent base64-encoded as event 3008
            // under Page_UT.
            String leakInfo = intent.getStringExtra("leakInfo");
            UtEvent.Builder builder = new UtEvent.Builder();
            builder.setCategory("Page_UT")
                .setEventId(3008).setValue(CodecUtil.base64Encode(leakInfo));
            WDUT.commitEvent(builder);
        }
    }
}
