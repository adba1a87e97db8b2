/*
 * BridgeDispatcher calls canHandle first with the command and the raw parameter text, then handle
 * with the parsed parameters and a callback for the answer.
 */
package com.qualator.lib.jsbridge.handler;

import com.qualator.lib.jsbridge.core.RequestCallback;

import org.json.JSONObject;

/**
 * Takes the bridge requests a page sends ("handler/method" commands with their parameters).
 */
public interface RequestHandler {

    boolean canHandle(String jsCommand, String postMessage);

    void handle(String jsCommand, String postMessage, JSONObject jsonObject, RequestCallback requestCallback);
}
