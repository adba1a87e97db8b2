/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth), which is not served: Tencent's static
 * onActivityResultData by its shortened name. QQ's answer to a login or share, as the calling
 * activity gets it, is reported to the listener given: the JSON QQ sent, a cancel, or an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class c {

    /** onActivityResultData: true when the result was QQ's */
    public static boolean a(int requestCode, int resultCode, Intent data, b listener) {
        if (requestCode != Tencent.REQUEST_LOGIN && requestCode != Tencent.REQUEST_QQ_SHARE
                && requestCode != Tencent.REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onError(new UiError(-4, "no response from QQ", null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response from QQ", response));
        }
        return true;
    }
}
