/*
 * Entry point for QQ sign-in. The Builder takes the openId, access token and expiry, and build
 * produces a QQLoginTask that sends them and reports the LoginResponse.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.QQLoginTask;

public class QQLoginRequest extends LoginTask {

    public QQLoginRequest(Context context, String countryCode, String phone, String password, String vcode) {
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
        private String openId;
        private String accessToken;
        /**
         * Kept as a String and passed through unchanged, with no parsing into a number.
         */
        private String expiresIn;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setExpiresIn(String expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        public LoginTask build() {
            // countryCode, phone, password and vcode have no setters, so they are passed as null.
            return new QQLoginTask(context,countryCode,phone,password,vcode,openId,accessToken,expiresIn);
        }

    }
}
