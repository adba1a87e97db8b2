/*
 * Parses a prompt string into handler, method and JSON parameters, invokes the cached static
 * method, and builds a synchronous JSON answer, while the handler's real result goes back later
 * through JsCallback.
 */
package com.fenvolin.jsbridge;

import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Runs a page's "hybrid:{callbackId}:{handler}/{method}?{json parameters}" prompt on the registered
 * handler class; the handler answers later through its JsCallback. Returns the prompt's answer:
 * {"code":0} when the method was called, else code 1 with the reason.
 */
class JsCallJava extends BaseJsCallJava {

    public String handleMessage(WebView view, String message) {
        // Called on every message so the method map is ready before the lookup below.
        initMethodMap();
        String handlerName = parseHandlerName(message);
        // Limit 3 keeps colons inside the call part: "hybrid:7:user/get?{"a":1}" splits into
        // hybrid, 7 and user/get?{"a":1}.
        String[] segments = message.split(":", 3);
        String call = segments.length == 3 ? segments[2] : "";
        // Only the first '?' splits path from JSON, so a '?' inside the JSON stays in the
        // parameters.
        int query = call.indexOf('?');
        String path = query < 0 ? call : call.substring(0, query);
        // The method name is the text after the first slash; with no slash indexOf gives -1 and
        // the whole path is used.
        String methodName = path.substring(path.indexOf('/') + 1);
        Method method = handlerName == null || !methodCache.containsKey(handlerName)
                ? null : methodCache.get(handlerName).get(methodName);
        JSONObject answer = new JSONObject();
        try {
            if (method == null) {
                answer.put("code", 1);
                answer.put("msg", "no method " + path);
            } else {
                // No query means empty parameters; malformed JSON throws here and is answered as
                // code 1 without invoking the method.
                JSONObject params = new JSONObject(query < 0 ? "{}" : call.substring(query + 1));
                Log.d("JsCallJava", path + " " + toLogString(params));
                // segments[1] is the callbackId the JsCallback answers to.
                method.invoke(null, view, params, new JsCallback(view, segments[1]));
                answer.put("code", 0);
            }
        } catch (Exception e) {
            Log.e("JsCallJava", "call " + path + " failed", e);
            // This inner try only guards put, which declares JSONException.
            try {
                answer.put("code", 1);
                answer.put("msg", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        return answer.toString();
    }
}
