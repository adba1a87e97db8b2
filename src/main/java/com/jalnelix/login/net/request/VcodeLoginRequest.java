/*
 * Placed under the vcode-login name, but build returns a UserBasicInfoRequest.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.UserBasicInfoRequest;

public class VcodeLoginRequest extends LoginTask {
    public VcodeLoginRequest(Context context, String countryCode, String phone, String password, String vcode) {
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

        public LoginTask build() {
            // The Builder has no setters, so context and all four strings are passed as null.
            return new UserBasicInfoRequest(context,countryCode,phone,password,vcode);
        }

    }
}
