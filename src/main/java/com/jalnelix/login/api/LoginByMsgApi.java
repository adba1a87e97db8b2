/*
 * Declares the RPC that logs in with a message verification code via login.byVcode, returning the
 * same LoginResponse type as password login.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.LoginByMsgParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface LoginByMsgApi {

    @RpcMethod(scope = "commonserver", name = "login.byVcode", version = "1.0")
    void loginByVcode(LoginByMsgParam param, ResponseCallback<LoginResponse> callback);
}
