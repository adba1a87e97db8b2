/*
 * Request body with one public field, sessionId, which stays null until set.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of login.getCaptchaImg.
 */
public class CaptchaImgParam {
    public String sessionId;
}
