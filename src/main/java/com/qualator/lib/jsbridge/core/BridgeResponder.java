/*
 * Implementations receive the handler's answer as one JSON object.
 */
package com.qualator.lib.jsbridge.core;

import org.json.JSONObject;

/**
 * Sends a handler's answer back the way its request came.
 */
public interface BridgeResponder {

    void respond(JSONObject data);
}
