/*
 * Broadcasts keyboard lifecycle events inside the app process through LocalBroadcastManager, all
 * under one action string, with an int "status" extra: 1 for shown, 2 for hidden and 3 for
 * destroyed. ViewLifecycleBroadcastReceiver decodes that extra and calls the matching method of
 * its listener. Every method fetches the application from AppContextHolder and, if it is null,
 * only logs and returns, so the event is dropped or the receiver is left unregistered. Listeners
 * receive events only between registerReceiver2 and unregisterReceiver2.
 */
package com.jalnelix.sword.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolin.AppContextHolder;
import com.jalnelix.sword.log.Logger;

public class WDIMEWindowManager {

    /**
     * Sends status 2, which the receiver maps to onHidden.
     */
    public static void notifyHidden() {
        Application context = AppContextHolder.getApplication();
        if (context == null) {
            Logger.debug("WDIME", "context == null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.jalnelix.sword.keyboard.lifecycle");
        intent.putExtra("status", 2);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends status 1, which the receiver maps to onShown.
     */
    public static void notifyShown() {
        Application context = AppContextHolder.getApplication();
        if (context == null) {
            Logger.debug("WDIME", "context == null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.jalnelix.sword.keyboard.lifecycle");
        intent.putExtra("status", 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends status 3, which the receiver maps to onDestroyed.
     */
    public static void notifyDestroyed() {
        Application context = AppContextHolder.getApplication();
        if (context == null) {
            Logger.debug("WDIME", "context == null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.jalnelix.sword.keyboard.lifecycle");
        intent.putExtra("status", 3);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Registers for the lifecycle action only; the same receiver instance must later be passed to
     * unregisterReceiver2, and any exception is logged rather than thrown.
     */
    public static void registerReceiver2(ViewLifecycleBroadcastReceiver receiver) {
        try {
            Application context = AppContextHolder.getApplication();
            if (context == null) {
                Logger.debug("WDIME", "context == null");
                return;
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.jalnelix.sword.keyboard.lifecycle"));
        } catch (Exception e) {
            Logger.error("WDIME", e);
        }
    }

    public static void unregisterReceiver2(ViewLifecycleBroadcastReceiver receiver) {
        try {
            Application context = AppContextHolder.getApplication();
            if (context == null) {
                Logger.debug("WDIME", "context == null");
                return;
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.error("WDIME", e);
        }
    }

    public interface ViewLifecycleListener {
        void onDestroyed();

        void onShown();

        void onHidden();
    }

    /**
     * Bridges broadcasts to one listener, which may be null; in that case each event is logged and
     * ignored.
     */
    public static class ViewLifecycleBroadcastReceiver extends BroadcastReceiver {

        ViewLifecycleListener listener;

        public ViewLifecycleBroadcastReceiver(ViewLifecycleListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.debug("WDIME", "intent == null");
                return;
            }
            if (listener == null) {
                Logger.debug("WDIME", "mListener == null");
                return;
            }
            try {
                // A missing extra reads as 0, which matches no branch, so nothing is called.
                int status = intent.getIntExtra("status", 0);
                Logger.debug("WDIME", "status:" + status);
                Logger.debug("WDIME", "listener:" + listener);
                if (status == 1) {
                    listener.onShown();
                } else if (status == 2) {
                    listener.onHidden();
                } else if (status == 3) {
                    listener.onDestroyed();
                }
            } catch (Exception e) {
                // Exceptions from the listener callbacks are caught here and logged, so they never
                // reach the broadcast dispatcher.
                Logger.error("WDIME", e);
            }
        }
    }
}
