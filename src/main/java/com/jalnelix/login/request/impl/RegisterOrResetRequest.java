/*
 * Sends the login.getRePassword RPC. execute copies the fields held by the parent request into a
 * RegisterOrResetParam, encrypts the password two ways and forwards the server's result or failure
 * to the caller's TaskCallback. The API proxy is created once in the constructor, so execute
 * depends on construction having completed.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.RegisterOrResetApi;
import com.jalnelix.login.model.request.RegisterOrResetParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.util.PasswordCipher;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class RegisterOrResetRequest extends com.jalnelix.login.net.request.RegisterOrResetRequest {


    private RegisterOrResetApi registerApi;
    private static int requestCounter = 0;


    public RegisterOrResetRequest(Context context, String countryCode, String phone, String password, String vcode) {
        super(context, countryCode, phone, password, vcode);
        initRegisterApi();
    }

    private void initRegisterApi() {
        registerApi = VapCore.getInstance().createService(RegisterOrResetApi.class);
    }

    @Override
    public void execute(final TaskCallback callback) {
        RegisterOrResetParam param = new RegisterOrResetParam();
        param.vcode = vcode;
        param.countryCode = countryCode;
        param.phone = phone;
        // Both encrypted forms are sent, and the plaintext password itself is never placed in the
        // param.
        param.passwordb = PasswordCipher.encrypt(password);
        param.passwords = PasswordCipher.encryptSecondary(password);
        // The version field is fixed at "2" for every request built here.
        param.version = "2";
        ResultCallback<LoginResponse> callback0 = new ResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // The callback is used without a null check, so passing null makes this line throw
                // NullPointerException when the result arrives.
                callback.onSuccess(loginResponse);
            }

            @Override
            public void onFailure(Status status) {
                callback.onFailure(status);
            }
        };
        registerApi.getRePassword(param, callback0);
    }
}
