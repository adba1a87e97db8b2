/*
 * Thin singleton wrapper over the library's own UpdateManager; all state, including the context
 * and the listener, lives in the library instance.
 */
package com.jalnelix.sword.common.util.update;

import android.content.Context;

import com.jalnelix.wdupdate.lib.UpdateCallback;

/**
 * The app's update check: hands on to the update library, which reads the versions the
 * config center holds and offers the newer apk.
 */
public class UpdateManager {

    private static final UpdateManager instance = new UpdateManager();

    public static UpdateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        com.jalnelix.wdupdate.lib.UpdateManager.getInstance().init(context);
    }

    public void checkUpdate(Context context) {
        com.jalnelix.wdupdate.lib.UpdateManager lib = com.jalnelix.wdupdate.lib.UpdateManager.getInstance();
        // Initialises the library on first use, so checkUpdate works even if init was never
        // called; a later call with another context does not replace the first one.
        if (lib.getContext() == null) {
            lib.init(context);
        }
        lib.checkUpdate();
    }

    public void checkUpdateWithListener(UpdateCallback callback) {
        com.jalnelix.wdupdate.lib.UpdateManager lib = com.jalnelix.wdupdate.lib.UpdateManager.getInstance();
        // This path never calls init, unlike checkUpdate.
        lib.setUpdateListener(callback);
        lib.checkUpdate();
    }
}
