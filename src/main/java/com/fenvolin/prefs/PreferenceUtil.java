/*
 * Reads string values from the app's default SharedPreferences, using either a given Context or
 * the Application found through AppInfo.
 */
package com.fenvolin.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvolin.AppInfo;

public class PreferenceUtil {

    public static String getDefaultString(String key, String defValue) {
        // Relies on AppInfo.getApplication returning non-null; called from a background thread, it
        // waits for the main thread.
        return getString(AppInfo.getApplication(), key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
