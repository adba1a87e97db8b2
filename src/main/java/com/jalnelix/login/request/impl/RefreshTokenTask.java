/*
 * Refreshes the login token. execute takes the current refresh token from LoginManager, puts it
 * into a RefreshTokenParam under the key "refreshToken", and sends it through the RefreshTokenApi
 * service made in the constructor. The LoginResponse or failure Status goes to the TaskCallback.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.login.LoginManager;
import com.jalnelix.login.api.RefreshTokenApi;
import com.jalnelix.login.model.request.RefreshTokenParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.RefreshTokenRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class RefreshTokenTask extends RefreshTokenRequest {

    private RefreshTokenApi refreshService;

    public RefreshTokenTask(Context context, String countryCode, String phone, String password,
                            String vcode) {
        super(context, countryCode, phone, password, vcode);
        initService();
    }

    private void initService() {
        refreshService = VapCore.getInstance().createService(RefreshTokenApi.class);
    }

    @Override
    public void execute(TaskCallback callback) {
        RefreshTokenParam param = new RefreshTokenParam();
        // Read when execute runs, so two executions of the same task can send different tokens.
        String refreshToken = LoginManager.getInstance().getRefreshToken();
        // A null or empty token leaves the key out of the param, but the request is still sent.
        if (!TextUtils.isEmpty(refreshToken)) {
            param.put("refreshToken", refreshToken);
        }
        final TaskCallback cb = callback;
        // The callback is used without a null check, so it must be non-null.
        refreshService.getTokenRefresh(param, new ResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse data) {
                cb.onSuccess(data);
            }

            @Override
            public void onFailure(Status status) {
                cb.onFailure(status);
            }
        });
    }
}
