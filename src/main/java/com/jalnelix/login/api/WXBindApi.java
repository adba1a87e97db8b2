/*
 * Declares login.getUserOauthBind, which WXBindRequest calls with phone, country code and session,
 * plus either a vcode or captcha fields.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.WXBindParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface WXBindApi {

    @RpcMethod(scope = "commonserver", name = "login.getUserOauthBind", version = "1.0")
    void getUserOauthBind(WXBindParam param, ResponseCallback<LoginResponse> callback);
}
