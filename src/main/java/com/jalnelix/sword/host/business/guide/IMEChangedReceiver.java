/*
 * Declares a broadcast receiver whose onReceive has an empty body, so no broadcast it gets leads
 * to any action.
 */
package com.jalnelix.sword.host.business.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMEChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
