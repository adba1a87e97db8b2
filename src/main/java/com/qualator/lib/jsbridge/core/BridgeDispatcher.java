/*
 * Splits a page's bridge URL into a command and JSON parameters, asks the handler whether it takes
 * the command, calls it, and posts the answer into the WebView as a script call.
 */
package com.qualator.lib.jsbridge.core;

import android.util.Log;
import android.webkit.WebView;

import com.qualator.lib.jsbridge.handler.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a page's bridge message "{scheme}://{handler}/{method}?{json parameters}" to the request
 * handler; the answer goes back to the page as Cambridge.onComplete(callbackId, answer), callbackId
 * being the parameters' "callbackId".
 */
public class BridgeDispatcher {

    private static final BridgeDispatcher INSTANCE = new BridgeDispatcher();

    public static BridgeDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(String message, final RequestHandler handler, String scheme) {
        String prefix = scheme + "://";
        // Messages with another scheme, and null handlers or messages, are dropped without a log.
        if (handler == null || message == null || !message.startsWith(prefix)) {
            return;
        }
        String body = message.substring(prefix.length());
        int query = body.indexOf('?');
        String jsCommand = query < 0 ? body : body.substring(0, query);
        String postMessage = query < 0 ? "{}" : body.substring(query + 1);
        // canHandle sees the raw strings before parsing, so a handler may accept a command whose
        // parameters then fail to parse and are dropped.
        if (!handler.canHandle(jsCommand, postMessage)) {
            Log.w("BridgeDispatcher", "no handler for " + jsCommand);
            return;
        }
        final JSONObject params;
        try {
            params = new JSONObject(postMessage);
        } catch (JSONException e) {
            Log.w("BridgeDispatcher", "bad parameters of " + jsCommand, e);
            return;
        }
        handler.handle(jsCommand, postMessage, params, new RequestCallback() {
            @Override
            public void onResult(JSONObject result) {
                // Answers reach the page only when the handler is itself a WebView; a missing
                // callbackId is sent as an empty quoted string, and percent signs are escaped so
                // the javascript URL does not read them as URL escapes.
                if (handler instanceof WebView) {
                    ((WebView) handler).loadUrl(String.format("javascript:Cambridge.onComplete(%s, %s);",
                            JSONObject.quote(params.optString("callbackId")), String.valueOf(result).replace("%", "\\u0025")));
                }
            }
        });
    }
}
