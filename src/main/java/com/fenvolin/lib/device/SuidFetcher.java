/*
 * Keeps one random identifier in private SharedPreferences and builds a new SuidInfo from it on
 * each call; every identifier field except cuid carries that same value.
 */
package com.fenvolin.lib.device;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * 取设备标识：第一次取时生成并存到本地，以后都读本地的那一个。
 */
public class SuidFetcher {

    private static final String PREFS = "fenvolin_device";
    private static final String KEY_SUID = "suid";

    /**
     * 只读本地，还没有生成过时返回 null
     */
    public static SuidInfo loadLocal(Context context) {
        String suid = prefs(context).getString(KEY_SUID, null);
        return suid == null ? null : build(context, suid);
    }

    /**
     * 本地没有时生成一个并保存
     */
    public static synchronized SuidInfo getSuidInfo(Context context) {
        // synchronized makes check and create one unit, so concurrent first calls in this process
        // cannot produce two different ids.
        SuidInfo info = loadLocal(context);
        if (info == null) {
            // A UUID with the dashes removed: 32 lowercase hex characters.
            String suid = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk later, but the in-memory prefs hold the value at once, so the
            // next loadLocal sees it.
            prefs(context).edit().putString(KEY_SUID, suid).apply();
            info = build(context, suid);
        }
        return info;
    }

    private static SuidInfo build(Context context, String suid) {
        SuidInfo info = new SuidInfo();
        info.suid = suid;
        info.secondarySuid = suid;
        info.suidTag = suid;
        info.udid = suid;
        // cuid comes from the Android ID and may be empty.
        info.cuid = DeviceUtil.getDeviceId(context);
        return info;
    }

    private static SharedPreferences prefs(Context context) {
        // The application context keeps the prefs from holding on to an Activity.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public interface SuidListener {
        void onSuidReceived(SuidInfo suidInfo, JSONObject jsonObject);

        void onParamsReceived(Map<String, String> params);
    }
}
