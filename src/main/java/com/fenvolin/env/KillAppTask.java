/*
 * A Runnable that asks the application to end itself, and does nothing when the application object
 * is not a BaseApplication.
 */
package com.fenvolin.env;

import android.app.Application;

import com.fenvolin.AppInfo;
import com.fenvolin.compat.BaseApplication;

class KillAppTask implements Runnable {
    @Override
    public void run() {
        Application app = AppInfo.getApplication();
        if (app instanceof BaseApplication) {
            ((BaseApplication)app).killApp();
        }
    }
}
