/*
 * Fetches the locally kept identifiers through SuidFetcher, packs the app key and three of them
 * into a JSON object, and hands both to the listener synchronously on the calling thread.
 */
package com.fenvolin.lib.device;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备标识的获取入口
 */
public class StatSdk {

    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * 取到设备标识后交给 listener，同时给出它的 JSON 形式
     */
    public static void fetchSuid(Context context, String appKey, SuidFetcher.SuidListener listener) {
        SuidInfo info = SuidFetcher.getSuidInfo(context);
        JSONObject json = new JSONObject();
        try {
            json.put("appkey", appKey);
            json.put("suid", info.suid);
            json.put("udid", info.udid);
            json.put("cuid", info.cuid);
        } catch (JSONException ignored) {
        }
        // The JSON is logged only after setDebug(true).
        if (debug) {
            Log.d("StatSdk", "suid " + json);
        }
        if (listener != null) {
            listener.onSuidReceived(info, json);
        }
    }
}
