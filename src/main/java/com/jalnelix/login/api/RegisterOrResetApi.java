/*
 * Declares two RPCs, login.getRePassword and login.getRegist, that share the parameter type
 * RegisterOrResetParam, so one filled-in param object can be sent to either call.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.RegisterOrResetParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface RegisterOrResetApi {

    /**
     * Called by the request.impl RegisterOrResetRequest, which sends it the two encrypted password
     * fields.
     */
    @RpcMethod(scope = "commonserver", name = "login.getRePassword", version = "1.0")
    void getRePassword(RegisterOrResetParam param, ResponseCallback<LoginResponse> callback);

    @RpcMethod(scope = "commonserver", name = "login.getRegist", version = "1.0")
    void getRegist(RegisterOrResetParam param, ResponseCallback<LoginResponse> callback);
}
