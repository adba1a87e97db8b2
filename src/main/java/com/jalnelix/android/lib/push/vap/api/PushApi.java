/*
 * Declares two remote calls whose results arrive through callbacks, each bound by its annotation
 * to a scope, method name and version. One sends a push token request and gets a token result; the
 * other takes no request and gets the push tags.
 */
package com.jalnelix.android.lib.push.vap.api;

import com.jalnelix.android.lib.push.vap.api.model.PushTagResult;
import com.jalnelix.android.lib.push.vap.api.model.PushTokenRequest;
import com.jalnelix.android.lib.push.vap.api.model.PushTokenResult;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface PushApi {

    @RpcMethod(scope = "vpush", name = "pushTokenUpload", version = "1.0")
    void uploadPushToken(PushTokenRequest request, ResponseCallback<PushTokenResult> callback);

    @RpcMethod(scope = "commonserver", name = "push.gettag", version = "1.0")
    void getPushTags(ResponseCallback<PushTagResult> callback);

}
