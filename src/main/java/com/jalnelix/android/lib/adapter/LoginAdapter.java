/*
 * Adapts the LoginManager singleton to LoginProvider, with each method making a single call on it
 * and ignoring the Context. Any Exception is printed and turned into false or null, so callers
 * cannot tell a failure from a logged-out state or an absent value. Errors are not caught and
 * propagate.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.android.lib.adaptee.LoginProvider;
import com.jalnelix.login.LoginManager;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class LoginAdapter implements LoginProvider {

    // A thrown Exception counts as not logged in.
    @Override
    public boolean isLoggedIn(Context context) {
        boolean isLoggedIn;
        try {
            isLoggedIn = LoginManager.getInstance().hasValidSession();
        } catch (Exception e) {
            e.printStackTrace();
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    @Override
    public String getUserId(Context context) {
        String userId;
        try {
            userId = LoginManager.getInstance().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
            userId = null;
        }
        return userId;
    }

    @Override
    public String getSellerId(Context context) {
        String sellerId;
        try {
            sellerId = LoginManager.getInstance().getSellerId();
        } catch (Exception e) {
            sellerId = null;
            e.printStackTrace();
        }
        return sellerId;
    }

    @Override
    public String getUss(Context context) {
        String uss;
        try {
            uss = LoginManager.getInstance().getUss();
        } catch (Exception e) {
            uss = null;
            e.printStackTrace();
        }
        return uss;
    }

    // The Bundle is not consulted. Success means only that logoutWithBroadcast returned without
    // throwing.
    @Override
    public boolean logout(Context context, Bundle arguments) {
        boolean success;
        try {
            LoginManager.getInstance().logoutWithBroadcast();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public String getAccessToken(Context context) {
        String accessToken;
        try {
            accessToken = LoginManager.getInstance().getAccessToken();
        } catch (Exception e) {
            e.printStackTrace();
            accessToken = null;
        }
        return accessToken;
    }

    @Override
    public String getRefreshToken(Context context) {
        String refreshToken;
        try {
            refreshToken = LoginManager.getInstance().getRefreshToken();
        } catch (Exception e) {
            e.printStackTrace();
            refreshToken = null;
        }
        return refreshToken;
    }

    // Synchronized on this adapter, so concurrent refreshes through the same instance run one at a
    // time. Calls through other adapter instances, or straight to LoginManager, are not serialized
    // by it.
    @Override
    public synchronized boolean refreshTokenSync(Context context) {
        boolean success;
        try {
            success = LoginManager.getInstance().refreshTokenSync();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
