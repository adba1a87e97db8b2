/*
 * Loads the list of country codes. execute sends an empty GetCountryCodeParam and forwards the
 * returned list of GetCountryCodeResponse, or the failure Status, to the TaskCallback.
 */
package com.jalnelix.login.request.impl;

import android.content.Context;

import com.jalnelix.login.api.CountryCodeApi;
import com.jalnelix.login.model.request.GetCountryCodeParam;
import com.jalnelix.login.model.response.GetCountryCodeResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.CountryCodeRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

import java.util.List;

public class CountryCodeTask extends CountryCodeRequest {

    public CountryCodeTask(Context context, String countryCode, String phone, String password,
                           String vcode) {
        super(context, countryCode, phone, password, vcode);
    }

    @Override
    public void execute(TaskCallback callback) {
        GetCountryCodeParam param = new GetCountryCodeParam();
        ResultCallback<List<GetCountryCodeResponse>> codeCallback = new ResultCallback<List<GetCountryCodeResponse>>() {

            @Override
            public void onSuccess(final List<GetCountryCodeResponse> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(final Status status) {
                callback.onFailure(status);
            }
        };
        // A new service is created on every execute rather than kept in a field. The callback is
        // invoked without a null check, so a null callback throws once the request completes.
        VapCore.getInstance().createService(CountryCodeApi.class).getCountryCode(param, codeCallback);
    }
}
