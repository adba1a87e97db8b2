/*
 * Single-method callback with no arguments and no failure case.
 */
package com.jalnelix.login.listener;

/**
 * Told when a sign-out has been accepted by the server and the session cleared.
 */
public interface LogoutCallback {
    void onLogout();
}
