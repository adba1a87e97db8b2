/*
 * Three public strings; expiresIn is kept as text, not as a number.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of the QQ login.
 */
public class QQLoginParam {
    public String openId;
    public String accessToken;
    public String expiresIn;
}
