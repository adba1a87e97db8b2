/*
 * Fetches a captcha image for a session. The constructor creates the CaptchaImgApi service once
 * per task, and execute puts the session id into a CaptchaImgParam. The CaptchaImgResponse, or the
 * failure Status, is passed unchanged to the TaskCallback.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.CaptchaImgApi;
import com.jalnelix.login.model.request.CaptchaImgParam;
import com.jalnelix.login.model.response.CaptchaImgResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.CaptchaImgRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class CaptchaImgTask extends CaptchaImgRequest {
    private CaptchaImgApi captchaService;
    private String sessionId;
    public CaptchaImgTask(Context context, String countryCode, String phone, String password,
                          String vcode, String sessionId) {
        super(context, countryCode, phone, password, vcode);
        // initService reads no field, so calling it before sessionId is assigned has no effect on
        // the outcome.
        initService();
        this.sessionId= sessionId;
    }

    private void initService() {
        captchaService = VapCore.getInstance().createService(CaptchaImgApi.class);
    }

    @Override
    public void execute(TaskCallback callback) {
        CaptchaImgParam param = new CaptchaImgParam();
        param.sessionId = sessionId;
        ResultCallback<CaptchaImgResponse> imgCallback = new ResultCallback<CaptchaImgResponse>() {

            @Override
            public void onSuccess(final CaptchaImgResponse data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(final Status status) {
               callback.onFailure(status);
            }
        };
        // The result arrives later through imgCallback, not as the return value of execute.
        captchaService.getCaptchaImg(param, imgCallback);
    }
}
