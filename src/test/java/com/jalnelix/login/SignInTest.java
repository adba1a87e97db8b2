package com.jalnelix.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.sword.common.util.WDIMELoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the sign-in jobs rest on, on the session the Application's initLoginSdk loads.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void aStoredSessionIsValidOnlyWithBothTokens() {
        Application app = RuntimeEnvironment.getApplication();
        LoginResponse stored = new LoginResponse();
        stored.userId = "u1001";
        stored.token = "t";
        stored.rawInfo = "{\"shopName\":\"Lin's Tea Shop\"}";
        PrefsUtil.putString(app, "login_response", JSON.toJSONString(stored));
        LoginManager.instance = null;
        WDIMELoginManager.initLoginSdk(app);
        assertFalse(WDIMELoginManager.isLoggedIn());

        stored.refreshToken = "r";
        PrefsUtil.putString(app, "login_response", JSON.toJSONString(stored));
        LoginManager.instance = null;
        WDIMELoginManager.initLoginSdk(app);
        assertTrue(WDIMELoginManager.isLoggedIn());
    }
}
