/*
 * Single-method callback for a successful sign-in; it has no failure method.
 */
package com.jalnelix.login.listener;

import com.jalnelix.login.model.response.LoginResponse;

/**
 * Told of every successful sign-in with the server's response.
 */
public interface LoginCallback {
    void onLoginSuccess(LoginResponse response);
}
