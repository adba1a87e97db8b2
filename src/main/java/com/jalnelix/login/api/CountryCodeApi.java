/*
 * Declares the login.getCountryCode RPC contract; unlike the other login calls, its callback
 * receives a list of country-code responses rather than one object.
 */
package com.jalnelix.login.api;

import com.jalnelix.login.model.request.GetCountryCodeParam;
import com.jalnelix.login.model.response.GetCountryCodeResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

import java.util.List;

public interface CountryCodeApi {

    @RpcMethod(scope = "commonserver", name = "login.getCountryCode", version = "1.0")
        void getCountryCode(GetCountryCodeParam param, ResponseCallback<List<GetCountryCodeResponse>> callback);
}
