/*
 * Stand-in for the Sina Weibo share SDK 3.x (not served): WeiboShareSDK, by its shortened name.
 * The API it makes talks to an installed Weibo app (package com.sina.weibo) by intents: a request
 * starts the app's share screen, and the app's reply comes back as an intent carrying
 * "_weibo_resp_errcode" (0 ok, 1 cancelled, 2 failed). The supported API level is the app's
 * versionCode.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;

public class m {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final int MIN_API = 10350;

    /** createWeiboAPI */
    public static f a(Context context, String appKey) {
        return new Api(context, appKey);
    }

    static class Api implements f {
        private final Context context;
        private final String appKey;
        private boolean registered;

        Api(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private PackageInfo weibo() {
            try {
                return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean a() {
            return weibo() != null;
        }

        @Override
        public boolean b() {
            return c() >= MIN_API;
        }

        @Override
        public int c() {
            PackageInfo info = weibo();
            return info == null ? -1 : info.versionCode;
        }

        @Override
        public boolean d() {
            // In this stub registerApp only records whether the Weibo app is installed, and that
            // flag alone gates send; the Weibo SDK's registerApp also sends the Weibo app a
            // register broadcast carrying the app key.
            registered = a();
            return registered;
        }

        @Override
        public boolean a(Intent intent, e.a_2 handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            c response = new c();
            response.a = intent.getStringExtra("_weibo_transaction");
            response.b = intent.getIntExtra(EXTRA_ERRCODE, 2);
            response.c = intent.getStringExtra("_weibo_resp_errstr");
            handler.a(response);
            return true;
        }

        @Override
        public boolean a(Activity activity, g request) {
            return send(activity, request.a, null, null, request.b == null ? null : request.b.a);
        }

        @Override
        public boolean a(Activity activity, i request) {
            com.sina.weibo.sdk.api.b message = request.b;
            return send(activity, request.a, message.a == null ? null : message.a.g,
                    message.b == null ? null : message.b.imageData, message.c);
        }

        private boolean send(Activity activity, String transaction, String text, byte[] image, WebpageObject page) {
            if (!registered) {
                return false;
            }
            Intent intent = new Intent(ACTION_SHARE);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("_weibo_appKey", appKey);
            intent.putExtra("_weibo_transaction", transaction);
            intent.putExtra("_weibo_message_text", text);
            intent.putExtra("_weibo_message_image", image);
            if (page != null) {
                intent.putExtra("_weibo_message_title", page.d_3);
                intent.putExtra("_weibo_message_description", page.e);
                intent.putExtra("_weibo_message_url", page.a);
                intent.putExtra("_weibo_message_thumb", page.f);
            }
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
