/*
 * Two static entry points: the fixed permission list, and the splash config fetch keyed by the
 * splash theme code.
 */
package com.jalnelix.sword.init;

import android.Manifest;
import android.app.Application;

import com.jalnelix.android.lib.splash.SplashManager;

import java.util.Arrays;
import java.util.List;

/**
 * The start's set-up that needs the user's permissions: the splash asks for them, then runs it.
 */
public class InitManager {

    private static final String SPLASH_THEME_CODE = "ime_splash";

    public static List<String> getPermissions() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void runPermittedSetup(Application application) {
        SplashManager.fetchConfig(application, SPLASH_THEME_CODE);
    }
}
