/*
 * Single string field imgByte, which must be Base64-decoded before it can be used as image bytes.
 */
package com.jalnelix.login.model.response;

/**
 * Captcha image of login.getCaptchaImg, as Base64 text.
 */
public class CaptchaImgResponse {
    public String imgByte;
}
