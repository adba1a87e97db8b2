/*
 * BridgeDispatcher supplies one per request and writes its result into the page.
 */
package com.qualator.lib.jsbridge.core;

import org.json.JSONObject;

/**
 * Receives the answer to one bridge request.
 */
public interface RequestCallback {

    void onResult(JSONObject result);
}
