/*
 * Ties push token handling to login state: a finished login or registration broadcast resends the
 * cached push tokens through PushRegistry, and a finished logout stops the push SDK.
 * PushRegistry.init registers it after starting the SDK.
 */
package com.jalnelix.android.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalnelix.login.action.ActionNames;

public class LoginBroadCastReceiver extends BroadcastReceiver {
    public static final String loginAction = ActionNames.loginOrRegisterFinishAction;
    public static final String logoutAction = ActionNames.logoutFinishAction;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(loginAction)) {
            PushRegistry.reportPushTokens();
        } else if (intent.getAction().equals(logoutAction)) {
            PushRegistry.stop(context);
        }
    }

    /**
     * Registers one receiver instance under two filters. Each call adds another registration, and
     * a null context registers nothing.
     */
    public static void registerReceivers(Context context) {
        if (context == null) {
            return;
        }
        LoginBroadCastReceiver receiver = new LoginBroadCastReceiver();
        context.registerReceiver(receiver, new IntentFilter(loginAction));
        context.registerReceiver(receiver, new IntentFilter(logoutAction));
    }
}
