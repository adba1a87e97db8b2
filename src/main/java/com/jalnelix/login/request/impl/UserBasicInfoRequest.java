/*
 * Fetches basic user info over RPC. execute sends an empty UserBasicInfoParam through a proxy that
 * the constructor creates once, then passes the LoginResponse or failure Status straight to the
 * caller's TaskCallback. The constructor arguments go only to the parent, and none of them reaches
 * the param.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.UserBasicInfoApi;
import com.jalnelix.login.model.request.UserBasicInfoParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class UserBasicInfoRequest extends com.jalnelix.login.net.request.VcodeLoginRequest {
    private UserBasicInfoApi userBasicInfoApi;


    public UserBasicInfoRequest(Context context, String countryCode, String phone, String password, String vcode) {
        super(context, countryCode, phone, password, vcode);
        initUserInfoApi();
    }

    private void initUserInfoApi() {
        userBasicInfoApi = VapCore.getInstance().createService(UserBasicInfoApi.class);
    }


    @Override
    public void execute(final TaskCallback callback) {
        // No field is set, so the request carries nothing from this object's state.
        UserBasicInfoParam param = new UserBasicInfoParam();
        ResultCallback<LoginResponse> callback0 = new ResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse o) {
                // A null TaskCallback is allowed, and in that case the result is discarded.
                if (callback != null) {
                    callback.onSuccess(o);
                }
            }

            @Override
            public void onFailure(Status status) {
                if (callback != null) {
                    callback.onFailure(status);
                }
            }
        };
        userBasicInfoApi.getUserBasicInfo(param, callback0);
    }
}
