/*
 * Called once per PushSdk.start, after every channel has registered.
 */
package com.fenvolin.lib.push;

/**
 * Asked for the push tags of this device; answers through the request.
 */
public interface PushTagCallback {

    void requestPushTag(PushTagRequest request);
}
