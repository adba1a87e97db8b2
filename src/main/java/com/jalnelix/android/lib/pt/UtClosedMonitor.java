/*
 * Listens for the local WDUT_CLOSED broadcast and shuts the whole monitoring stack down through
 * WDPT.release when it arrives. register is called from WDPT.init and unregister from
 * WDPT.release, so receiving the broadcast also removes this receiver.
 */
package com.jalnelix.android.lib.pt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class UtClosedMonitor {
    private static volatile UtClosedMonitor instance;
    private ClosedReceiver receiver;

    private UtClosedMonitor() {

    }

    static UtClosedMonitor getInstance() {
        if (instance == null) {
            synchronized (UtClosedMonitor.class) {
                if (instance == null) {
                    instance = new UtClosedMonitor();
                }
            }
        }
        return instance;
    }

    void register(Context context) {
        if (context != null) {
            receiver = new ClosedReceiver();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            IntentFilter intentFilter = new IntentFilter("WDUT_CLOSED");
            broadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    void unregister(Context context) {
        if (context != null && context != null && receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // Nulling the field makes a second unregister, or one made without a prior register, a
            // no-op.
            receiver = null;
        }
    }

    static class ClosedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Release unregisters this receiver from inside its own onReceive, so the broadcast is
            // acted on at most once per registration.
            WDPT.release();
        }
    }
}
