/*
 * Two outcomes: onLoaded with the image bytes, or onUnavailable with nothing.
 */
package com.jalnelix.login.ui.listener;

/**
 * Result of loading a captcha image: its bytes, or none to show.
 */
public interface CaptchaCallback {
    void onLoaded(byte[] data);

    void onUnavailable();
}
