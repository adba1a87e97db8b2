/*
 * Wraps a private SharedPreferences file named "clipboard" that holds two booleans: "update",
 * which defaults to false, and "show", which defaults to true. markUpdated raises update and turns
 * show off. clearUpdateFlag and enableShow each reset one of them, and the listener methods let
 * other code react to these writes.
 */
package com.jalnelix.sword.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ClipboardPrefs {
    public static void markUpdated(Context context) {
        // Each key gets its own editor and apply call, so the two changes are committed one after
        // the other.
        context.getSharedPreferences("clipboard", Context.MODE_PRIVATE).edit().putBoolean("update", true).apply();
        context.getSharedPreferences("clipboard", Context.MODE_PRIVATE).edit().putBoolean("show", false).apply();
    }
    public static void clearUpdateFlag(Context context) {
        context.getSharedPreferences("clipboard", Context.MODE_PRIVATE).edit().putBoolean("update", false).apply();
    }
    public static boolean isUpdatePending(Context context) {
        return context.getSharedPreferences("clipboard", Context.MODE_PRIVATE).getBoolean("update", false);
    }
    public static boolean isShowEnabled(Context context) {
        return context.getSharedPreferences("clipboard", Context.MODE_PRIVATE).getBoolean("show", true);
    }
    public static void enableShow(Context context) {
        context.getSharedPreferences("clipboard", Context.MODE_PRIVATE).edit().putBoolean("show", true).apply();
    }
    /**
     * SharedPreferences holds registered listeners weakly, so the caller must keep its own
     * reference and pass the same instance to unregisterListener.
     */
    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        context.getSharedPreferences("clipboard", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }
    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        context.getSharedPreferences("clipboard", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
