/*
 * Signs in with QQ credentials. The constructor stores openId, accessToken and expiresIn and
 * creates the QQLoginApi service, and execute copies the three values into a QQLoginParam
 * unchanged. A non-null TaskCallback receives the LoginResponse or the failure Status.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.QQLoginApi;
import com.jalnelix.login.model.request.QQLoginParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.QQLoginRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class QQLoginTask extends QQLoginRequest {
    private QQLoginApi qqLoginService;
    private String openId;
    private String accessToken;
    private String expiresIn;

    public QQLoginTask(Context context, String countryCode, String phone, String password,
                       String vcode, String openId, String accessToken, String expiresIn) {
        super(context, countryCode, phone, password,vcode);
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        initService();
    }

    private void initService() {
        qqLoginService = VapCore.getInstance().createService(QQLoginApi.class);
    }

    @Override
    public void execute(TaskCallback callback) {
        QQLoginParam param = new QQLoginParam();
        param.openId = openId;
        param.accessToken = accessToken;
        param.expiresIn = expiresIn;
        // The null checks below mean a task run with a null callback still sends the request and
        // discards the outcome.
        final TaskCallback cb = callback;
        qqLoginService.getQQCallback(param, new ResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse data) {
                if (cb != null) {
                    cb.onSuccess(data);
                }
            }

            @Override
            public void onFailure(Status status) {
                if (cb != null) {
                    cb.onFailure(status);
                }
            }
        });
    }
}
