/*
 * Collects the inputs for requesting a message code through a fluent Builder. build produces a
 * MsgCodeTask, which sends phone, country code, an optional goal and optional captcha values.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.MsgCodeTask;

public class MsgCodeRequest extends LoginTask {
    public MsgCodeRequest(Context context, String countryCode, String phone, String password, String vcode) {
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
         * Defaults to 0, and 0 is sent as "0". Only setGoal(-1) or setGoal(4) keeps the goal out
         * of the request.
         */
        private int goal;
        /**
         * When false, MsgCodeTask leaves out captchaAnswer and captchaSession even if they were
         * set.
         */
        private boolean captchaEnabled;
        private String captchaAnswer;
        private String captchaSession;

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

        public LoginTask build() {
           // password and vcode have no setters, so both reach the task as null.
           return new MsgCodeTask(context,countryCode,phone,password,vcode,goal,captchaEnabled,captchaAnswer,captchaSession);
        }

    }
}
