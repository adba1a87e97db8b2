/*
 * Public string fields for a sign-in by message code, including the captcha answer and session;
 * all stay null until set.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of login.getLoginByMsg.
 */
public class LoginByMsgParam {
    public String countryCode;
    public String phone;
    public String vcode;
    public String captchaAnswer;
    public String captchaSession;
}
