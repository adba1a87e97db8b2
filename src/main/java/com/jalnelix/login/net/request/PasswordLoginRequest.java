/*
 * Collects the inputs for a phone-and-password sign-in through a fluent Builder. build produces a
 * PasswordLoginTask, which encrypts the password and sends it, optionally together with a message
 * code or a captcha answer and session.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.PasswordLoginTask;

public class PasswordLoginRequest extends LoginTask {
    public PasswordLoginRequest(Context context, String countryCode, String phone, String password, String vcode) {
        super(context, countryCode, phone, password, vcode);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Gates msgCode and the captcha values together: when false, none of them is sent.
         */
        private boolean captchaEnabled;
        private String password;
        /**
         * There is no setter for it, so it is always passed to the task as null; the message code
         * goes through msgCode instead.
         */
        private String vcode;
        private String captchaSession;
        private String captchaAnswer;

        private Context context;
        private String countryCode;
        private String phone;
        /**
         * The message code. When captcha is enabled it is sent as param.vcode, and it takes
         * priority over the answer and session.
         */
        private String msgCode;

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

        public Builder setPassword( String password) {
            this.password = password;
            return this;
        }

        public Builder setMsgCode(String msgCode) {
            this.msgCode = msgCode;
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
           // Argument order matters here: captchaEnabled comes before msgCode, and the answer
           // comes before the session. For example, with captcha enabled, msgCode "123456" and
           // answer "ab", the task sends only vcode "123456".
           return new PasswordLoginTask(context,countryCode,phone,password,vcode,captchaEnabled,msgCode,
                   captchaAnswer,captchaSession);
        }

    }
}
