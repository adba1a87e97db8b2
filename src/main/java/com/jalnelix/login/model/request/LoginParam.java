/*
 * Public string fields for a password sign-in; passwordb and passwords hold its two forms, and
 * every field stays null until the caller fills it.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of login.getLogin: the password in its two encrypted forms.
 */
public class LoginParam {
    public String countryCode;
    public String phone;
    public String version;
    public String passwordb;
    public String passwords;
    public String vcode;
    public String captchaAnswer;
    public String captchaSession;
}
