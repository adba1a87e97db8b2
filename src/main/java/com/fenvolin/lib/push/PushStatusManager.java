/*
 * Keeps per-channel state in the private "kdpush" preferences file, under keys built from the enum
 * name such as "enabled_XINGE" and "token_XINGE". It also forwards vendor events: tokens to
 * PushSdk's report, shown notifications to PushMessageHelper, clicks to the app's listener, and
 * tag failures to the log.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each channel's state (enabled, token) and passes the channels' events on.
 */
public class PushStatusManager {
    private static final String PREFS = "kdpush";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setChannelEnabled(Context context, PushConstants.PushType pushType, boolean enabled) {
        prefs(context).edit().putBoolean("enabled_" + pushType.name(), enabled).apply();
    }

    public static boolean isPushEnabled(Context context, PushConstants.PushType pushType) {
        // An unset flag reads as false, so a channel counts as off until something stores true.
        return prefs(context).getBoolean("enabled_" + pushType.name(), false);
    }

    /**
     * Returned in the order of PushType.values(); empty when no flag is set.
     */
    public static List<PushConstants.PushType> getPushTypes(Context context) {
        List<PushConstants.PushType> types = new ArrayList<>();
        for (PushConstants.PushType type : PushConstants.PushType.values()) {
            if (isPushEnabled(context, type)) {
                types.add(type);
            }
        }
        return types;
    }

    static String getToken(Context context, PushConstants.PushType pushType) {
        return prefs(context).getString("token_" + pushType.name(), null);
    }

    /**
     * A new or changed token is stored and reported at once.
     */
    public static void onReceiveToken(Context context, PushConstants.PushType pushType, String token) {
        // A token equal to the stored one is neither written nor reported again. A first token
        // never matches, because the stored value is then null.
        if (token.equals(getToken(context, pushType))) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes the file later, so the
        // reportTokens call below already reads the new token.
        prefs(context).edit().putString("token_" + pushType.name(), token).apply();
        PushSdk.getInstance(context).reportTokens();
    }

    public static void onMessageArrived(Context context, PushConstants.PushType pushType, String content, boolean isNotified) {
        PushHelper.dispatchMessage(context, pushType, content, isNotified);
    }

    /**
     * A message the vendor showed itself is recorded, so the same message coming again is dropped.
     */
    public static void onNotificationArrived(Context context, PushConstants.PushType pushType, String content) {
        try {
            // The content must be the text of a JSON object. Anything else is logged with the
            // vendor's push name and dropped, not thrown.
            PushMessageHelper.getInstance(context).saveMessage(context, new JSONObject(content));
        } catch (JSONException e) {
            Log.e("kdpush", "bad push message from " + pushType.getPushName() + ": " + content);
        }
    }

    public static void onNotificationClicked(Context context, PushConstants.PushType pushType, String content) {
        // Before PushSdk.start the config is null, and the click is dropped without a trace.
        PushConfig config = PushSdk.getInstance(context).getConfig();
        if (config != null && config.getMessageListener() != null) {
            config.getMessageListener().onNotificationClicked(pushType, content);
        }
    }

    /**
     * Tag failures are only logged; this class makes no retry.
     */
    public static void onSubscribeTagFailed(Context context, PushConstants.PushType pushType, String tag) {
        Log.e("kdpush", pushType.getPushName() + " could not set tag " + tag);
    }

    public static void onUnsubscribeTagFailed(Context context, PushConstants.PushType pushType, String tag) {
        Log.e("kdpush", pushType.getPushName() + " could not delete tag " + tag);
    }
}
