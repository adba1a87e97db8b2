/*
 * Stores at most one boolean in its preference file, keyed by the installed version name, so
 * isT9Applied is true only after markT9Applied has run under the current version; applyT9Toggle
 * flips a caller-supplied T9Toggle between its two states.
 */
package com.jalnelix.sword.keyboard.util.rime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Same per-version applied flag scheme as RimeManager, kept in the separate "qualator_t9" file.
 */
public class T9Prefs {

    public static void resetT9Prefs(Context context) {
        context
                .getSharedPreferences("qualator_t9", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Clearing before writing drops flags for earlier versions, so only the current version's key
     * remains.
     */
    public static void markT9Applied(Context context) {
        context
                .getSharedPreferences("qualator_t9", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .putBoolean(getVersionName(context), true)
                .apply();
    }

    public static boolean isT9Applied(Context context) {
        return context
                .getSharedPreferences("qualator_t9", Context.MODE_PRIVATE)
                .getBoolean(getVersionName(context), false);
    }

    /**
     * Deactivates an active toggle and activates an inactive one; a null toggle does nothing.
     */
    public static void applyT9Toggle(Context context, T9Prefs.T9Toggle toggle) {
        if (toggle == null) {
            return;
        }
        if (toggle.isActive(context)) {
            toggle.deactivate(context);
        } else {
            toggle.activate(context);
        }
    }

    public interface T9Toggle {
        // 是否已经处于启用状态
        boolean isActive(Context context);

        void activate(Context context);

        void deactivate(Context context);
    }

    /**
     * A failed package lookup returns "unknown", so every failing lookup shares one flag key.
     */
    private static String getVersionName(Context context) {
        if (context == null) return null;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }
}
