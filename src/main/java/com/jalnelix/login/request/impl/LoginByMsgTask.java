/*
 * Signs in with a phone number and message code. The constructor copies the country code, phone,
 * code and captcha values into private fields, and execute builds a LoginByMsgParam from them. The
 * LoginResponse, or the failure Status, goes straight to the TaskCallback.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.LoginByMsgApi;
import com.jalnelix.login.model.request.LoginByMsgParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.LoginByMsgRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class LoginByMsgTask extends LoginByMsgRequest {
    /**
     * Private copies of the same values LoginTask already holds; execute reads only these copies.
     */
    private String phone2;
    private String countryCode2;
    private String vcode2;
    private boolean captchaEnabled;
    private String captchaAnswer;
    private String captchaSession;

    public LoginByMsgTask(Context context, String countryCode, String phone, String password,
                          String vcode, int goal, boolean captchaEnabled,
                          String captchaAnswer, String captchaSession) {
        super(context, countryCode, phone, password, vcode);
        noop();
        this.phone2 = phone;
        this.countryCode2 = countryCode;
        // The vcode position, which the builder fills from setVcode, is what gets sent as the
        // code.
        this.vcode2 = vcode;
        this.captchaEnabled = captchaEnabled;
        this.captchaAnswer = captchaAnswer;
        this.captchaSession = captchaSession;
    }

    private void noop() {

    }

    @Override
    public void execute(TaskCallback callback) {
        LoginByMsgParam param = new LoginByMsgParam();
        param.countryCode = countryCode2;
        param.phone = phone2;
        param.vcode = vcode2;
        if (captchaEnabled) {
            param.captchaAnswer = captchaAnswer;
            param.captchaSession = captchaSession;
        }
        final TaskCallback cb = callback;
        // The callback has no null check, so it must be non-null. The service is created anew on
        // each call.
        VapCore.getInstance().createService(LoginByMsgApi.class).loginByVcode(param, new ResultCallback<LoginResponse>() {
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
