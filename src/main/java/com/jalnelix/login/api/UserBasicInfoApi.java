/*
 * Declares the RPC that fetches basic user info; the request class sends an empty
 * UserBasicInfoParam and forwards the LoginResponse unchanged.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.UserBasicInfoParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

public interface UserBasicInfoApi {

    @RpcMethod(scope = "commonserver", name = "login.getUserBasicInfo", version = "1.0")
        void getUserBasicInfo(UserBasicInfoParam param, ResponseCallback<LoginResponse> callback);
}
