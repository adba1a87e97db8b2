/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth.Tencent), which is not served. As the SDK does,
 * login and share open the QQ app's agent page for a result; the answer QQ hands back to the
 * calling activity's onActivityResult is passed to onActivityResult here, which reports it to the
 * listener: the JSON QQ sent (openid, access_token, expires_in for a login), a cancel, or an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";

    private final String appId;
    private final Context context;
    private IUiListener pending;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return startAgent(activity, "action_login", params, REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startAgent(activity, "shareToQQ", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startAgent(activity, "shareToQzone", params, REQUEST_QZONE_SHARE, listener);
    }

    private int startAgent(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        pending = listener;
        Intent intent = new Intent();
        intent.setClassName(QQ_PACKAGE, AGENT_ACTIVITY);
        intent.putExtra("key_action", action);
        intent.putExtra("key_params", params);
        intent.putExtra("appid", appId);
        try {
            activity.startActivityForResult(intent, requestCode);
            return 0;
        } catch (RuntimeException e) {
            pending = null;
            listener.onError(new UiError(-6, "QQ is not installed", e.toString()));
            return -1;
        }
    }

    /**
     * Hands QQ's answer to the listener of the last login or share; true when it was QQ's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        IUiListener listener = pending;
        pending = null;
        return listener == null || c.a(requestCode, resultCode, data, listener);
    }
}
