package com.jalnelix.login.listener;

/**
 * Registered with LoginManager to follow the sign-in state; it declares no calls of its own.
 */
public interface LoginStatusListener {
}
