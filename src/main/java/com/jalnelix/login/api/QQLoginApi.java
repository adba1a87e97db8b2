/*
 * Declares the RPC login.getQQCallback, which sends a QQLoginParam and delivers a LoginResponse to
 * the callback, like the other login calls.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.QQLoginParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface QQLoginApi {

    @RpcMethod(scope = "commonserver", name = "login.getQQCallback", version = "1.0")
    void getQQCallback(QQLoginParam param, ResponseCallback<LoginResponse> callback);
}
