/*
 * Adds ImeHelper's lifecycle on top of WDIMEBaseService. ImeHelper is initialised with the
 * application context in onCreate and released in onDestroy, and configuration changes are
 * forwarded to it.
 */
package com.jalnelix.sword;

import android.content.res.Configuration;

import com.jalnelix.sword.log.Logger;
import com.jalnelix.sword.util.ImeHelper;

/**
 * wdime rime base service class
 */
public class WDIMERimeBaseService extends WDIMEBaseService {

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log("WDIME.WDIMEBaseService", "onCreate");

        ImeHelper.init(getApplicationContext());
    }

    @Override
    public final void onInitializeInterface() {
        super.onInitializeInterface();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log("WDIME.WDIMEBaseService", "onDestroy");

        // Runs after super.onDestroy, so the window manager's hidden and destroyed notifications
        // are already sent before ImeHelper is released.
        ImeHelper.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.log("WDIME.WDIMEBaseService", "onConfigurationChanged");

        ImeHelper.onConfigurationChanged();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
    }
}
