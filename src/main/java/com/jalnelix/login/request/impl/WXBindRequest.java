/*
 * Binds a phone number to a session through the login.getUserOauthBind RPC. The constructor stores
 * the session and captcha inputs beside the fields the parent keeps. execute builds a WXBindParam
 * from them, proving the phone either with a captcha answer and captcha session or with a message
 * vcode. The result or failure passes straight to the caller's TaskCallback, which may be null.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.WXBindApi;
import com.jalnelix.login.model.request.WXBindParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class WXBindRequest extends com.jalnelix.login.net.request.RegisterOrResetRequest {
    private WXBindApi bindApi;
    private String session;
    private String captchaSession;
    private String captchaAnswer;
    /**
     * Set once in the constructor; in execute it decides whether the captcha pair or the vcode
     * goes out.
     */
    private boolean useCaptcha;


    public WXBindRequest(Context context, String countryCode, String phone, String password, String vcode,
                         String session, boolean useCaptcha,
                         String captchaAnswer, String captchaSession) {
        super(context, countryCode, phone, password, vcode);
        this.session = session;
        this.useCaptcha = useCaptcha;
        this.captchaAnswer = captchaAnswer;
        this.captchaSession = captchaSession;
        initBindApi();
    }

    private void initBindApi() {
        bindApi = VapCore.getInstance().createService(WXBindApi.class);
    }

    @Override
    public void execute(final TaskCallback callback) {
        WXBindParam param = new WXBindParam();
        // Only one proof is filled in: with useCaptcha true, captchaAnswer and captchaSession are
        // sent and param.vcode stays unset even if a vcode was passed.
        if (useCaptcha) {
            param.captchaAnswer = captchaAnswer;
            param.captchaSession = captchaSession;
        } else {
            param.vcode = vcode;
        }
        param.phone = phone;
        param.countryCode = countryCode;
        param.session = session;
        ResultCallback<LoginResponse> callback0 = new ResultCallback<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse o) {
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
        bindApi.getUserOauthBind(param, callback0);
    }
}
