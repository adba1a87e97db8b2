/*
 * Declares the RPC that requests a message verification code; its callback receives only a
 * Boolean, not a LoginResponse.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.MSGParam;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface MsgVcodeApi {
    @RpcMethod(scope = "commonserver", name = "login.getmsgvcode", version = "1.0")
    void getMsgVcode(MSGParam param, ResponseCallback<Boolean> callback);


}
