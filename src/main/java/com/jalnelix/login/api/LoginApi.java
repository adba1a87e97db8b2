/*
 * Declares the password-login RPC, login.getLogin version 1.0, whose LoginResponse reaches the
 * caller only through the supplied callback.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.LoginParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface LoginApi {

    @RpcMethod(scope = "commonserver", name = "login.getLogin", version = "1.0")
    void getLogin(LoginParam param, ResponseCallback<LoginResponse> callback);
}
