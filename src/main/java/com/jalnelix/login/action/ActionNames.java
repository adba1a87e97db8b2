/*
 * Defines broadcast-style action names, each made by appending the app name from LoginManager to a
 * fixed prefix.
 */
package com.jalnelix.login.action;

import com.jalnelix.login.LoginManager;

/**
 * 常用的Action名称
 */
public class ActionNames {
    /**
     * These values are computed once, when the class is first loaded, so LoginManager must already
     * return the right app name by then. For example, app name "demo" gives
     * "login_or_register_finish_demo".
     */
    public final static String loginOrRegisterFinishAction = "login_or_register_finish_" + LoginManager.getInstance().getAppName();
    public final static String logoutFinishAction = "logout_finish_" + LoginManager.getInstance().getAppName();
    public final static String weChatLoginAction = "wd_action_we_chat_login" + LoginManager.getInstance().getAppName();
    public static final String commonRedirectAction = "common_redirect_" + LoginManager.getInstance().getAppName();
}
