/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which is not served.
 * The API it makes looks for the WeChat app on the device and hands requests to it; WeChat sends
 * its answer to the app's entry ({package}.wxapi.WXEntryActivity), which hands the intent back here
 * to be read: a sign-in answer (SendAuth.Resp) goes to the entry's handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored; the SDK verifies WeChat's signature when it is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            Intent intent = new Intent();
            intent.setClassName(WECHAT_PACKAGE, "com.tencent.mm.plugin.base.stub.WXEntryActivity");
            intent.putExtras(bundle);
            intent.putExtra("_mmessage_appPackage", context.getPackageName());
            intent.putExtra("_mmessage_content", "weixin://sendreq?appid=" + appId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle bundle = intent == null ? null : intent.getExtras();
            // Only sign-in answers reach the handler; a share answer (type 2) returns false, where
            // the SDK passes it to onResp.
            if (bundle == null || bundle.getInt("_wxapi_command_type") != new SendAuth.Resp().getType()) {
                return false;
            }
            handler.onResp(new SendAuth.Resp(bundle));
            return true;
        }
    }
}
