/*
 * Holds the shared inputs of every login-related request (context, country code, phone, password,
 * vcode) for subclasses to read when they override execute.
 */
package com.jalnelix.login.net;

import android.content.Context;

import com.jalnelix.login.net.callback.TaskCallback;

public class LoginTask {
    protected Context context;
    protected String countryCode;
    protected String phone;
    protected String password;
    protected String vcode;

    public LoginTask(Context context, String countryCode, String phone, String password, String vcode) {
        this.context = context;
        this.countryCode = countryCode;
        this.phone = phone;
        this.password = password;
        this.vcode = vcode;
    }

    /**
     * The base implementation does nothing and never calls the callback; only subclasses that
     * override it send a request.
     */
    public void execute(TaskCallback callback) {
    }
}
