/*
 * Requests a message code for a phone number. The constructor stores goal and the captcha values
 * and creates the MsgVcodeApi service. execute fills an MSGParam from the inherited phone and
 * country code plus the optional values, and reports a Boolean result.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.MsgVcodeApi;
import com.jalnelix.login.model.request.MSGParam;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.MsgCodeRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class MsgCodeTask extends MsgCodeRequest {
    private MsgVcodeApi msgService;
    private boolean captchaEnabled;
    private int goal;
    private String captchaAnswer;
    private String captchaSession;

    public MsgCodeTask(Context context, String countryCode, String phone, String password,
                       String vcode, int goal, boolean captchaEnabled,
                       String captchaAnswer, String captchaSession) {
        super(context, countryCode, phone, password, vcode);
        initService();
        this.goal = goal;
        this.captchaEnabled = captchaEnabled;
        this.captchaAnswer = captchaAnswer;
        this.captchaSession = captchaSession;
    }

    private void initService() {
        msgService = VapCore.getInstance().createService(MsgVcodeApi.class);
    }

    @Override
    public void execute(final TaskCallback callback) {
        MSGParam msgParam = new MSGParam();
        // phone and countryCode are the fields inherited from LoginTask, which the builder fills
        // through the constructor.
        msgParam.phone = phone;
        msgParam.countryCode = countryCode;
        // goals -1 and 4 are not sent with the request
        if (goal != -1 && goal != 4) {
            // For example, goal 2 becomes "2", while goal -1 leaves msgParam.goal untouched.
            msgParam.goal = String.valueOf(goal);
        }
        if (captchaEnabled) {
            msgParam.captchaAnswer = captchaAnswer;
            msgParam.captchaSession = captchaSession;
        }
        ResultCallback<Boolean> msgCallback = new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(final Boolean data) {
                // A null callback is allowed: the request is still sent and its outcome is
                // dropped.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(final Status status) {
                if (callback != null) {
                    callback.onFailure(status);
                }
            }
        };
        msgService.getMsgVcode(msgParam, msgCallback);
    }
}
