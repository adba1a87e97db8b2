/*
 * Sends a registration request. execute fills a RegisterOrResetParam with the vcode, country code,
 * phone and version "2", plus the password encrypted two ways with PasswordCipher. The builder
 * returns this task only for type 1. The LoginResponse or failure Status goes to the TaskCallback.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.RegisterOrResetApi;
import com.jalnelix.login.model.request.RegisterOrResetParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.RegisterOrResetRequest;
import com.jalnelix.login.util.PasswordCipher;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class RegisterOrResetTask extends RegisterOrResetRequest {
    private static int registerCount = 0;
    private RegisterOrResetApi registerService;

    public RegisterOrResetTask(Context context, String countryCode, String phone, String password,
                               String vcode) {
        super(context, countryCode, phone, password, vcode);
        initService();
    }

    private void initService() {
        registerService = VapCore.getInstance().createService(RegisterOrResetApi.class);
    }

    @Override
    public void execute(TaskCallback callback) {
        RegisterOrResetParam param = new RegisterOrResetParam();
        // All these values are the ones inherited from LoginTask; vcode is sent as given, without
        // checks.
        param.vcode = vcode;
        param.countryCode = countryCode;
        param.phone = phone;
        // The same plain password yields both encrypted fields, as in the password login request.
        param.passwordb = PasswordCipher.encrypt(password);
        param.passwords = PasswordCipher.encryptSecondary(password);
        param.version = "2";
        final TaskCallback cb = callback;
        // Uses the service created in the constructor. The callback must be non-null, since both
        // outcomes call it directly.
        registerService.getRegist(param, new ResultCallback<LoginResponse>() {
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
