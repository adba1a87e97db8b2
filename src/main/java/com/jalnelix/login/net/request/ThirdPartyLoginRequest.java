/*
 * Entry point for third-party sign-in with a code. The Builder takes a context and the code, and
 * build hands them to WXLoginRequest.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.WXLoginRequest;

public class ThirdPartyLoginRequest extends LoginTask {

    public ThirdPartyLoginRequest(Context context, String countryCode, String phone, String password, String vcode) {
        super(context, countryCode, phone, password, vcode);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String countryCode;
        private String phone;
        private String password;
        private String vcode;
        private Context context;
        private String code;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public LoginTask build() {
            // countryCode, phone, password and vcode have no setters, so they are passed as null;
            // only context and code are ever set.
            return new WXLoginRequest(context,countryCode,phone,password,vcode,code);
        }

    }
}
