/*
 * Entry point for logout. The Builder takes a context and a user id, and build produces a
 * LogoutTask, which sends the user id and reports the response through the callback.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.LogoutTask;

public class LogoutRequest extends LoginTask {

    public LogoutRequest(Context context, String countryCode, String phone, String password, String vcode) {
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
        private String userId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * countryCode, phone, password and vcode have no setters and are passed as null;
         * LogoutTask sends only userId.
         */
        public LoginTask build() {
            return new LogoutTask(context, countryCode, phone, password, vcode, userId);
        }

    }
}
