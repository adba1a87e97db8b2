/*
 * Declares the logout RPC, login.getLogout; its callback is typed with LoginResponse, the same
 * response type the login calls use.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.LogoutParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface LogoutApi {

    @RpcMethod(scope = "commonserver", name = "login.getLogout", version = "1.0")
    void getLogout(LogoutParam param, ResponseCallback<LoginResponse> callback);
}
