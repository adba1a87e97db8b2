/*
 * Single public field userId, null until set.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of login.getLogout.
 */
public class LogoutParam {
    public String userId;
}
