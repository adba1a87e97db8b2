/*
 * Chooses the gateway base URL on every call: a non-empty stored preference wins, otherwise the
 * current EnvController environment picks a fixed host.
 */
package com.qualator.network.vap.core.configuration.env;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.env.EnvController;
import com.fenvolin.prefs.PreferenceUtil;

/**
 * The gateway's base URL: the preference "vap_base_url" when set (it points the app at another
 * gateway, e.g. the stand-in server on this machine), else the host of the current environment.
 */
public class Environments {

    public static final String KEY_BASE_URL = "vap_base_url";

    public static String getBaseUrl(Context context, int retryCount) {
        String baseUrl = PreferenceUtil.getString(context, KEY_BASE_URL, null);
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        EnvController.Env env = EnvController.getInstance().getCurrentEnv();
        // Daily and Pre each get their own host; any other environment, including a null one, uses
        // the online host.
        if (env == EnvController.Env.Daily) {
            return "https://vap.daily.gw.example";
        } else if (env == EnvController.Env.Pre) {
            return "https://vap.pre.gw.example";
        }
        return "https://vap.gw.example";
    }
}
