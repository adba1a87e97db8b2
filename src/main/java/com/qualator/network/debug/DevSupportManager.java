/*
 * Eagerly created singleton that keeps only the application context passed to init; the context
 * stays null until init runs.
 */
package com.qualator.network.debug;

import android.content.Context;

/**
 * Developer support of the network layer; holds the app context once VapCore is set up.
 */
public class DevSupportManager {

    private static final DevSupportManager INSTANCE = new DevSupportManager();

    private Context context;

    public static DevSupportManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
