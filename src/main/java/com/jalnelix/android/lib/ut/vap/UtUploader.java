/*
 * Declares the RPC contract that sends a UTRequest to the vdash.utCollector method, version 0.2,
 * and delivers a Boolean result through the callback.
 */
package com.jalnelix.android.lib.ut.vap;

import com.jalnelix.android.lib.ut.vap.model.UTRequest;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;
import com.jalnelix.vap.android.RpcService;

@RpcService(value = "com.jalnelix.android.lib.ut")
public interface UtUploader {

    @RpcMethod(scope = "vdash", name = "vdash.utCollector", version = "0.2")
    void upload(UTRequest request, ResponseCallback<Boolean> callback);

}
