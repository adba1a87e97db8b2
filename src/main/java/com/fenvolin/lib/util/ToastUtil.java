/*
 * Shows a short toast through the application context, so the toast never refers to the caller's
 * Activity.
 */
package com.fenvolin.lib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
