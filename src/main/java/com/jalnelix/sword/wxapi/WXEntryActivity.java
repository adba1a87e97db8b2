/*
 * Receives the results that the WeChat SDK delivers in this activity's launch intent. onCreate has
 * the SDK's API object parse the intent and call back onResp on this handler, then closes the
 * screen at once. Only a successful sign-in response is passed on, as a local broadcast that
 * carries the authorization code under the extra "code".
 */
package com.jalnelix.sword.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnelix.login.action.ActionNames;
import com.qualator.share.util.ShareUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The screen WeChat hands its answers to: the code of a sign-in answer goes on to the login
 * screens, which wait for it (ActionNames.weChatLoginAction).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, ShareUtil.wxAppId, false).handleIntent(getIntent(), this);
        // finish comes after handleIntent, so the intent is handled before the screen closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A refused or cancelled sign-in sends nothing; the login screen closes its progress when
        // it comes back.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
            Intent answer = new Intent(ActionNames.weChatLoginAction);
            answer.putExtra("code", ((SendAuth.Resp) resp).code);
            LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
        }
    }
}
