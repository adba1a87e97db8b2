/*
 * Public string fields for binding a phone with a code, a session and a captcha; all start null.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of login.getUserOauthBind.
 */
public class WXBindParam {
    public String countryCode;
    public String phone;
    public String vcode;
    public String session;
    public String captchaAnswer;
    public String captchaSession;
}
