/*
 * One set of public string fields shared by registration and password reset; all start null.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of login.getRegist and login.getRePassword.
 */
public class RegisterOrResetParam {
    public String countryCode;
    public String phone;
    public String vcode;
    public String version;
    public String passwordb;
    public String passwords;
}
