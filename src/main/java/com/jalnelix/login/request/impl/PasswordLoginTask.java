/*
 * Signs in with phone and password. execute encrypts the password two ways with PasswordCipher and
 * fills a LoginParam with version "2". When captcha is enabled, it adds either the message code or
 * the captcha answer and session. The constructor creates the LoginApi service once, and the
 * LoginResponse or failure Status goes to the TaskCallback.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.login.api.LoginApi;
import com.jalnelix.login.model.request.LoginParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.PasswordLoginRequest;
import com.jalnelix.login.util.PasswordCipher;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class PasswordLoginTask extends PasswordLoginRequest {
    private LoginApi loginService;
    private static int loginCount = 0;
    private String msgCode;
    private boolean captchaEnabled;
    private String captchaAnswer;
    private String captchaSession;

    public PasswordLoginTask(Context context, String countryCode, String phone, String password,
                             String vcode, boolean captchaEnabled, String msgCode,
                             String captchaAnswer, String captchaSession) {
        super(context, countryCode, phone, password,vcode);
        initService();
        this.captchaEnabled = captchaEnabled;
        this.msgCode = msgCode;
        this.captchaAnswer = captchaAnswer;
        this.captchaSession = captchaSession;
    }

    private void initService() {
        loginService = VapCore.getInstance().createService(LoginApi.class);
    }

    @Override
    public void execute(TaskCallback callback) {
        // Both encrypted forms come from the same inherited password, and both are sent: one as
        // passwordb, the other as passwords.
        String encryptedB = PasswordCipher.encrypt(password);
        String encryptedS = PasswordCipher.encryptSecondary(password);
        LoginParam param = new LoginParam();
        param.countryCode = countryCode;
        param.phone = phone;
        param.version = "2";
        param.passwordb = encryptedB;
        param.passwords = encryptedS;
        // When captcha is enabled, a non-empty msgCode wins. Otherwise both the answer and the
        // session must be non-empty to be sent; if neither holds, no captcha data is sent.
        if (captchaEnabled) {
            // For example, with captcha enabled, msgCode empty, answer "x" and session empty,
            // neither branch applies and only phone, country code, version and the passwords are
            // sent. With captcha disabled, even a set msgCode is ignored.
            if (!TextUtils.isEmpty(msgCode)) {
                param.vcode = msgCode;
            } else if (!TextUtils.isEmpty(captchaAnswer) && !TextUtils.isEmpty(captchaSession)) {
                param.captchaAnswer = captchaAnswer;
                param.captchaSession = captchaSession;
            }
        }
        ResultCallback<LoginResponse> resultCallback = new ResultCallback<LoginResponse>() {

            @Override
            public void onSuccess(final LoginResponse data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(final Status status) {
                callback.onFailure(status);
            }
        };
        // Reuses the service from the constructor. The callback is called without a null check, so
        // it must be non-null.
        loginService.getLogin(param, resultCallback);
    }
}
