/*
 * Logs in through the login.getWechatCallback RPC using a single code string. The constructor
 * passes the phone and password arguments to the parent and keeps code here. execute sends only
 * that code and relays the LoginResponse or failure Status to the TaskCallback, doing nothing when
 * the callback is null.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.WXLoginApi;
import com.jalnelix.login.model.request.WXLoginParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class WXLoginRequest extends com.jalnelix.login.net.request.ThirdPartyLoginRequest {

    private String code;
    private WXLoginApi wxLoginApi;


    public WXLoginRequest(Context context, String countryCode, String phone, String password, String vcode, String code) {
        super(context, countryCode, phone, password, vcode);
        // The proxy is created before code is assigned; both finish before execute can run, so
        // their order has no effect.
        initWxLoginApi();
        this.code = code;
    }

    private void initWxLoginApi() {
        wxLoginApi = VapCore.getInstance().createService(WXLoginApi.class);
    }

    @Override
    public void execute(final TaskCallback callback) {
        WXLoginParam param = new WXLoginParam();
        param.code = code;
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
        wxLoginApi.getWechatCallback(param, callback0);
    }

}
