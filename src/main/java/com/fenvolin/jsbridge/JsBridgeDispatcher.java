/*
 * Adapts the reflection-based handler lookup to an external bridge: isSupported and dispatch both
 * resolve "handler/method" against the inherited methodCache. dispatch then wires the handler's
 * JsCallback to the request callback through a BridgeResponder. Handler methods are invoked
 * statically with the WebView, the params and that callback.
 */
package com.fenvolin.jsbridge;

import android.util.Log;
import android.webkit.WebView;

import com.qualator.lib.jsbridge.core.BridgeResponder;
import com.qualator.lib.jsbridge.core.RequestCallback;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Runs a bridge command "handler/method" on the handler class registered under that name; the
 * handler's JsCallback answers through the request's callback.
 */
public class JsBridgeDispatcher extends BaseJsCallJava {

    public JsBridgeDispatcher() {
        // Runs initMethodMap once per dispatcher, before any lookup.
        initMethodMap();
    }

    /**
     * postMessage is not consulted; support depends only on the command resolving to a cached
     * method.
     */
    public boolean isSupported(String jsCommand, String postMessage) {
        return findMethod(jsCommand) != null;
    }

    public void dispatch(WebView webView, String jsCommand, String postMessage, JSONObject params,
                         final RequestCallback requestCallback) {
        Method method = findMethod(jsCommand);
        // An unknown command returns silently, so requestCallback is never called.
        if (method == null) {
            return;
        }
        // params must be non-null here; a missing callbackId becomes an empty string through
        // optString.
        JsCallback callback = new JsCallback(webView, params.optString("callbackId"));
        callback.setResponder(new BridgeResponder() {
            @Override
            public void respond(JSONObject data) {
                requestCallback.onResult(data);
            }
        });
        try {
            // Null target because handler methods are static; any exception, including one thrown
            // by the handler, is only logged and never reaches requestCallback.
            method.invoke(null, webView, params, callback);
        } catch (Exception e) {
            Log.e("JsBridgeDispatcher", "call " + jsCommand + " failed", e);
        }
    }

    private Method findMethod(String jsCommand) {
        // Exactly one slash is required: "user/login" gives handler user and method login, while
        // "a/b/c" or "login" give null.
        String[] parts = jsCommand == null ? new String[0] : jsCommand.split("/");
        if (parts.length != 2 || !methodCache.containsKey(parts[0])) {
            return null;
        }
        return methodCache.get(parts[0]).get(parts[1]);
    }
}
