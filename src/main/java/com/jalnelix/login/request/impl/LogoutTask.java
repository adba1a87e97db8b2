/*
 * Logs a user out by id. The constructor stores the userId and creates the LogoutApi service, and
 * execute sends a LogoutParam holding only that id. The LoginResponse, or the failure Status, is
 * passed to the TaskCallback.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.LogoutApi;
import com.jalnelix.login.model.request.LogoutParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.LogoutRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class LogoutTask extends LogoutRequest {
    private LogoutApi logoutService;
    private String userId;
    public LogoutTask(Context context, String countryCode, String phone, String password,
                      String vcode, String userId) {
        super(context, countryCode, phone, password, vcode);
        this.userId=userId;
        initService();
    }

    private void initService() {
        logoutService = VapCore.getInstance().createService(LogoutApi.class);
    }

    @Override
    public void execute(TaskCallback callback) {
        LogoutParam param = new LogoutParam();
        param.userId = userId;
        ResultCallback<LoginResponse> logoutCallback = new ResultCallback<LoginResponse>() {

            @Override
            public void onSuccess(final LoginResponse data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(final Status status) {
                callback.onFailure(status);
            }
        };
        // Reuses the service created in the constructor, so repeated execute calls share one
        // service instance.
        logoutService.getLogout(param, logoutCallback);
    }
}
