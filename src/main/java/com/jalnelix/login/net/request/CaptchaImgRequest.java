/*
 * Puts captcha-image retrieval into the LoginTask hierarchy. builder() returns a Builder whose
 * build produces a CaptchaImgTask, the subclass that sends the request with the session id.
 */
package com.jalnelix.login.net.request;

import android.content.Context;

import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.request.impl.CaptchaImgTask;

public class CaptchaImgRequest extends LoginTask {
    public CaptchaImgRequest(Context context, String countryCode, String phone, String password, String vcode) {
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
        private String sessionId;

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Only sessionId has a setter, so context, countryCode, phone, password and vcode reach
         * the task as null.
         */
        public LoginTask build() {
            return new CaptchaImgTask(context,countryCode,phone,password,vcode,sessionId);
        }
    }

}
