/*
 * Relays WDUT's "WDUT_INITED" broadcast into MonitorBroadcastReceiver's UT-ready signal, which is
 * one of the two flags that telemetry waits for.
 */
package com.qualator.tinker.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UTAdapterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "WDUT_INITED".equals(intent.getAction()) ) {
            MonitorBroadcastReceiver.sendUtReadyBroadcast(context);
        }
    }
}
