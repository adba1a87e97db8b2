/*
 * Two-method listener: onUserInfoChanged carries the new LoginResponse, and onUserInfoCleared
 * carries nothing.
 */
package com.jalnelix.login.listener;

import com.jalnelix.login.model.response.LoginResponse;

/**
 * Told when the stored user info is written or cleared.
 */
public interface UserInfoListener {
    void onUserInfoChanged(LoginResponse response);

    void onUserInfoCleared();
}
