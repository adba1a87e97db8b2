/*
 * Stores and reads named boolean flags in the private SharedPreferences file ime_app_store_config.
 */
package com.jalnelix.sword.host.business.market.config;

import android.content.Context;

public class AppStoreSettings {


    public static void setFlag(Context context, String key, boolean flag) {

        // apply saves to disk in the background, but getFlag sees the new value at once.
        context.getSharedPreferences("ime_app_store_config", Context.MODE_PRIVATE).edit()
                .putBoolean(key, flag)
                .apply();

    }

    public static boolean getFlag(Context context, String key) {

        // A key that was never set reads as false.
        return context.getSharedPreferences("ime_app_store_config", Context.MODE_PRIVATE).getBoolean(key, false);

    }

}
