/*
 * Entry point for refreshing the login token. build produces a RefreshTokenTask, which reads the
 * refresh token from LoginManager itself.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.RefreshTokenTask;

public class RefreshTokenRequest extends LoginTask {

    public RefreshTokenRequest(Context context, String countryCode, String phone, String password, String vcode) {
        super(context, countryCode, phone, password, vcode);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean captchaEnabled = false;
        private Context context;
        private String countryCode;
        private String phone;
        private String password;
        private String vcode;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public LoginTask build() {
            // Nothing the builder holds besides the context affects the request. The token is
            // looked up when execute runs, not when the task is built.
            return new RefreshTokenTask(context,countryCode,phone,password,vcode);
        }

    }
}
