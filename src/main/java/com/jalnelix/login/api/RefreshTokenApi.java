/*
 * Declares the token refresh RPC, login.getTokenRefresh, which takes a RefreshTokenParam and
 * returns its result as a LoginResponse through the callback.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.RefreshTokenParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface RefreshTokenApi {

    @RpcMethod(scope = "commonserver", name = "login.getTokenRefresh", version = "1.0")
    void getTokenRefresh(RefreshTokenParam param, ResponseCallback<LoginResponse> callback);
}
