/*
 * Collects the inputs for signing in with a phone number and message code through a fluent
 * Builder. build turns them into a LoginByMsgTask, which extends this class and whose execute
 * sends the request. The setters can be called in any order before build.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.LoginByMsgTask;

public class LoginByMsgRequest extends LoginTask {
    public LoginByMsgRequest(Context context, String countryCode, String phone, String password, String vcode) {
        super(context, countryCode, phone, password, vcode);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        /**
         * Only when true does LoginByMsgTask copy captchaAnswer and captchaSession into the
         * request; otherwise both are left out, whatever their values.
         */
        private boolean captchaEnabled;
        private String captchaAnswer;
        private String captchaSession;

        private String countryCode;
        private String phone;
        private String vcode;
        /**
         * A primitive int, so it is 0 unless setGoal is called.
         */
        private int goal;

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

        /**
         * The message code; LoginByMsgTask sends it as param.vcode.
         */
        public Builder setVcode(String vcode) {
            this.vcode = vcode;
            return this;
        }

        public Builder setGoal(int goal) {
            this.goal = goal;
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

        /**
         * The argument order is context, countryCode, phone, an empty string in the password
         * position, this vcode, goal, then the captcha values.
         */
        public LoginTask build() {
           // Every field is passed as is, and unset strings arrive as null.
           return new LoginByMsgTask(context,countryCode,phone,"",vcode,goal,captchaEnabled,
                   captchaAnswer,captchaSession);
        }

    }
}
