/*
 * Stores the keyboard type and the scroll type as ints in the ime_keyboard_config preferences
 * file. The named setters write fixed codes (keyboard type 0 to 3, scroll type 0 or 1), and the
 * getters default to 0 and return 0 on any failure. Callbacks are wrapped in listeners kept in a
 * static set, and each wrapper sends a change to one of two callback methods depending on which
 * key changed. No init is needed: every call takes a Context, and register and unregister ignore
 * null arguments.
 */
package com.jalnelix.sword.common.util.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class KeyboardConfig {

    public interface KeyboardConfigCallback {
        void onKeyboardTypeChanged();
        void onScrollTypeChanged();
    }

    /**
     * Wraps a KeyboardConfigCallback for SharedPreferences; other keys in the same file produce no
     * call.
     */
    public static class KeyboardConfigListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        KeyboardConfigCallback  callback;

        public KeyboardConfigListener(KeyboardConfigCallback callback) {
            this.callback = callback;
        }

        public KeyboardConfigCallback getCallback() {
            return callback;
        }

        public void setCallback(KeyboardConfigCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(TextUtils.equals(key, KeyboardConfig.getKeyboardTypeKey())) {
                if(callback != null) {
                    callback.onKeyboardTypeChanged();
                }
            } else if (TextUtils.equals(key, "scroll_type")){
                if(callback != null) {
                    callback.onScrollTypeChanged();
                }
            }


        }
    }

    /**
     * Holds each registered wrapper strongly, since SharedPreferences keeps its listeners only
     * through weak references; wrappers are compared by identity.
     */
    private static Set<KeyboardConfigListener>  listeners = new HashSet<>();

    private static String getKeyboardTypeKey() {
        return "keyboard_type";
    }

    /**
     * A callback already present in the set, matched by identity, is not registered a second time.
     */
    public static void registerListener(Context context, KeyboardConfigCallback callback) {
        if(context == null || callback == null) {
            return;
        }
        SharedPreferences   sharedPreferences = context.getSharedPreferences("ime_keyboard_config", Context.MODE_PRIVATE);
        KeyboardConfigListener  listener = null;
        for (KeyboardConfigListener item : listeners) {
            if(item.getCallback() == callback) {
                listener = item;
                break;
            }
        }
        if(listener == null) {
            listener = new KeyboardConfigListener(callback);
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
            listeners.add(listener);
        }
    }

    /**
     * Detaches the wrapper, clears its callback so a late notification does nothing, and drops it
     * from the set; an unknown callback is ignored.
     */
    public static void unregisterListener(Context context, KeyboardConfigCallback callback) {
        if(context == null || callback == null) {
            return;
        }
        SharedPreferences   sharedPreferences = context.getSharedPreferences("ime_keyboard_config", Context.MODE_PRIVATE);
        KeyboardConfigListener  listener = null;
        for (KeyboardConfigListener item : listeners) {
            if(item.getCallback() == callback) {
                listener = item;
                break;
            }
        }
        if(listener != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
            listener.setCallback(null);
            listeners.remove(listener);
        }
    }

    /**
     * Saved with apply, so registered listeners see the change on the main thread after the
     * in-memory value is already updated.
     */
    private static void saveKeyboardType(Context context, int type) {
        context.getSharedPreferences("ime_keyboard_config", Context.MODE_PRIVATE).edit()
                .putInt(getKeyboardTypeKey(), type)
                .apply();
    }

    public static void setKeyboardTypeDefault(Context context) {
        saveKeyboardType(context, 0);
    }

    public static void setKeyboardTypeAlt1(Context context) {
        saveKeyboardType(context, 1);
    }

    public static void setKeyboardTypeAlt2(Context context) {
        saveKeyboardType(context, 2);
    }

    public static void setKeyboardTypeAlt3(Context context) {
        saveKeyboardType(context, 3);
    }

    /**
     * Any exception, such as a null context or a non-int stored under the key, is printed and 0 is
     * returned, so a failure reads as the default type.
     */
    public static int getKeyboardType(Context context) {
        int type = 0;
        try {
            type = context.getSharedPreferences("ime_keyboard_config", Context.MODE_PRIVATE)
                    .getInt(getKeyboardTypeKey(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static boolean isKeyboardTypeDefault(Context context) {
        return getKeyboardType(context) == 0;
    }

    /**
     * True only for the code written by setKeyboardTypeAlt3; KeyboardLayoutConfig uses this to
     * turn its scaling off.
     */
    public static boolean isKeyboardTypeAlt3(Context context) {
        return 3 == getKeyboardType(context);
    }

    private static void saveScrollType(Context context, int value) {
        context.getSharedPreferences("ime_keyboard_config", Context.MODE_PRIVATE).edit()
                .putInt("scroll_type", value)
                .apply();
    }

    public static void setScrollTypeDefault(Context context) {
        saveScrollType(context, 0);
    }

    public static void setScrollTypeAlt(Context context) {
        saveScrollType(context, 1);
    }

    /**
     * Same fallback as getKeyboardType: a missing key or any exception gives 0.
     */
    public static int getScrollType(Context context) {
        int type = 0;
        try {
            type = context.getSharedPreferences("ime_keyboard_config", Context.MODE_PRIVATE)
                    .getInt("scroll_type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static boolean isScrollTypeDefault(Context context) {
        return getScrollType(context) == 0;
    }

    /**
     * True only for the code written by setScrollTypeAlt; other nonzero values would make both
     * this and isScrollTypeDefault false.
     */
    public static boolean isScrollTypeAlt(Context context) {
        return 1 == getScrollType(context);
    }

}
