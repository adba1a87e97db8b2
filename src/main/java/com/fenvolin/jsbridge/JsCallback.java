/*
 * Carries one JavaScript callback ID and a weak reference to its WebView, and delivers a handler's
 * result either to an attached BridgeResponder or by running Cambridge.onComplete in the page. The
 * weak reference lets the WebView be collected while a handler still holds the callback.
 */
package com.fenvolin.jsbridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.qualator.lib.jsbridge.core.BridgeResponder;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class JsCallback {

    private String callbackId;
    private WeakReference<WebView> webViewRef;
    private boolean permanent = true;

    private BridgeResponder responder;

    public void setResponder(BridgeResponder responder) {
        this.responder = responder;
    }

    public JsCallback(WebView webView, String callbackId) {
        webViewRef = new WeakReference<>(webView);
        this.callbackId = callbackId;
    }

    /**
     * Throws if the WebView was collected, even when a responder is set. With a responder, a
     * failure without data sends {"errorMsg": msg} and success passes data unchanged, possibly
     * null. Otherwise the page gets {"status":{"code":0 or 1,"msg":...},"data":...}; success
     * defaults msg to SUCCESS, failure omits an empty msg, and null data is omitted.
     */
    public void complete(boolean flag, String callBackMsg, JSONObject data) throws JsCallbackException {
        if (webViewRef.get() == null) {
            throw new JsCallbackException("the WebView related to the JsCallback has been recycled");
        }
        if (!permanent) {
            throw new JsCallbackException("the JsCallback isn't permanent,cannot be called more than once");
        }
        JSONObject status = null;
        JSONObject completeData = new JSONObject();
        try {
            if (responder != null) {
                if (!flag) {
                    if (data == null) {
                        data = new JSONObject();
                        data.putOpt("errorMsg", callBackMsg);
                    }
                }
                responder.respond(data);
                return;
            }

            status = new JSONObject();
            status.put("code", flag ? 0 : 1);

            if (!flag && !TextUtils.isEmpty(callBackMsg)) {
                status.putOpt("msg", callBackMsg);
            }

            if (flag) {
                status.putOpt("msg", TextUtils.isEmpty(callBackMsg)? "SUCCESS":callBackMsg);
            }

            completeData.putOpt("status", status);

            if (data != null) {
                completeData.putOpt("data", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String command = String.format("javascript:Cambridge.onComplete(%s, %s);", toJsStringLiteral(callbackId), String.valueOf(completeData).replace("%", "\\u0025"));
        Log.d("JsCallBack", command);
        webViewRef.get().loadUrl(command);
    }

    /**
     * Quotes and escapes the value as a JSON string; null becomes the quoted text "null".
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String detailMessage) {
            super(detailMessage);
        }
    }

}
