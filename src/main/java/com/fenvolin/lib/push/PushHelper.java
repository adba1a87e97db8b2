/*
 * Entry points that vendor receivers call: tokens go straight to PushStatusManager, while messages
 * are parsed, checked against the store of received ones unless already notified, and forwarded to
 * the listener in PushSdk's config.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry for the vendors' receivers: new tokens, and messages, which are kept in kdpush.db so that
 * one message is handed on only once.
 */
public class PushHelper {

    public static void updateToken(Context context, PushConstants.PushType pushType, String token) {
        PushStatusManager.onReceiveToken(context, pushType, token);
    }

    /**
     * @param isNotified the vendor has shown the message already (and it was opened), so it is
     *                   handed on to be opened even if it was seen before
     */
    public static void dispatchMessage(Context context, PushConstants.PushType pushType, String content, boolean isNotified) {
        JSONObject json;
        try {
            // Content that is not a JSON object is logged and dropped before the store is touched.
            json = new JSONObject(content);
        } catch (JSONException e) {
            Log.e("kdpush", "bad push message from " + pushType.getPushName() + ": " + content);
            return;
        }
        if (!isNotified) {
            PushMessageHelper helper = PushMessageHelper.getInstance(context);
            // Check, then save: a repeat returns here and never reaches the listener, and a first
            // copy is stored before the listener runs.
            if (helper.hasReceived(context, json)) {
                return;
            }
            helper.saveMessage(context, json);
        }
        PushConfig config = PushSdk.getInstance(context).getConfig();
        // A missing config or listener drops the message silently, even after it was saved as
        // received.
        if (config != null && config.getMessageListener() != null) {
            // The original content string is passed on, not the parsed JSON.
            config.getMessageListener().onMessageArrived(pushType, content, isNotified);
        }
    }
}
