/*
 * Declares login.getWechatCallback, which WXLoginRequest calls with only a code value, handing the
 * LoginResponse back to its own callback.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.WXLoginParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface WXLoginApi {

    @RpcMethod(scope = "commonserver", name = "login.getWechatCallback", version = "1.0")
        void getWechatCallback(WXLoginParam param, ResponseCallback<LoginResponse> callback);

}
