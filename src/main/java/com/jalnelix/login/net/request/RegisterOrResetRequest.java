/*
 * Collects the inputs for registration, password reset or binding through one fluent Builder. The
 * type value decides which concrete task build returns, and each task then sends its own request
 * when executed.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.RegisterOrResetTask;
import com.jalnelix.login.request.impl.WXBindRequest;

public class RegisterOrResetRequest extends LoginTask {

    public RegisterOrResetRequest(Context context, String countryCode, String phone, String password, String vcode) {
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
        private String captchaAnswer;
        private String captchaSession;
        private boolean useCaptcha;
        /**
         * Defaults to 0, which selects the fallback branch in build.
         */
        private int type;
        /**
         * Used only when type is 3.
         */
        private String session;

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

        public Builder setVcode(String vcode) {
            this.vcode = vcode;
            return this;
        }

        public Builder setSession(String session) {
            this.session = session;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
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

        public Builder setUseCaptcha(boolean useCaptcha) {
            this.useCaptcha = useCaptcha;
            return this;
        }

        public LoginTask build() {
            // Type 1 gives RegisterOrResetTask, which sends the vcode and the encrypted password.
            // Type 3 gives WXBindRequest, the only branch that receives session, useCaptcha and
            // the captcha values. Any other value, including an unset 0, gives the request.impl
            // RegisterOrResetRequest, written in full because it shares a simple name with this
            // class. For example, setType(2) with a captcha answer set still drops the answer.
            return type == 1 ? new RegisterOrResetTask(context,countryCode,phone,password,vcode) :
                    type == 3 ? new WXBindRequest(context,countryCode,phone,password,vcode,session,
                            useCaptcha,captchaAnswer,captchaSession) : new com.jalnelix.login.request.impl.RegisterOrResetRequest(context,countryCode,phone,password,vcode);
        }
    }
}
