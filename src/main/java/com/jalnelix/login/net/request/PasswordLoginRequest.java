package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.PasswordLoginTask;

/**
 * The builder returns a PasswordLoginTask.
 */
public class PasswordLoginRequest extends LoginTask {
    public PasswordLoginRequest(Context context, String countryCode, String phone, String password, String vcode) {
        super(context, countryCode, phone, password, vcode);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean captchaEnabled;
        /**
         * The value set with setVcode is passed in the task's password position, and the task
         * encrypts that position.
         */
        private String vcode;
        private String password;
        private String captchaSession;
        private String captchaAnswer;

        private Context context;
        private String countryCode;
        private String phone;
        /**
         * This value fills the task's vcode3 slot. When captcha is enabled it is sent as
         * param.vcode, and it takes priority over the answer and session.
         */
        private String captchaSession2;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setVcode( String vcode) {
            this.vcode = vcode;
            return this;
        }

        public Builder setCaptchaSession2(String captchaSession2) {
            this.captchaSession2 = captchaSession2;
            return this;
        }

        public Builder setCaptchaSession(String captchaSession) {
            this.captchaSession = captchaSession;
            return this;
        }

        public Builder setCaptchaAnswer(String captchaAnswer) {
            this.captchaAnswer = captchaAnswer;
            return this;
        }

        public Builder setCaptchaEnabled(boolean captchaEnabled) {
            this.captchaEnabled = captchaEnabled;
            return this;
        }

        public LoginTask build() {
           // The argument order matters: vcode goes to password, password goes to vcode, and
           // captchaSession2 goes to vcode3.
           return new PasswordLoginTask(context,countryCode,phone,vcode,password,captchaEnabled,captchaSession2,
                   captchaAnswer,captchaSession);
        }

    }
}
