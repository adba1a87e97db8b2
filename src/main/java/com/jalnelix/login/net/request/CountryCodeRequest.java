/*
 * Entry point for fetching country codes. The Builder's build returns a CountryCodeTask, which
 * sends the request and passes the resulting list to the callback.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.CountryCodeTask;

public class CountryCodeRequest extends LoginTask {

    public CountryCodeRequest(Context context, String countryCode, String phone, String password, String vcode) {
        super(context, countryCode, phone, password, vcode);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private String countryCode;
        private String phone;
        private String password;
        private String vcode;

        /**
         * With no setters, all five inputs are null; CountryCodeTask's execute reads none of them.
         */
        public LoginTask build() {
            return new CountryCodeTask(context,countryCode,phone,password,vcode);
        }

    }
}
