/*
 * Base for share handlers. It keeps the application context rather than the one passed in.
 * startShareIntent wraps an intent in a chooser titled title on API 24+, and launches the intent
 * directly when that throws or on older versions.
 */
package com.jalnelix.sword.keyboard.util.share;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PictureHandler {
    protected Context appContext;

    public PictureHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    protected void startShareIntent(Context context, Intent intent, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                context.startActivity(Intent.createChooser(intent, title));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.startActivity(intent);
    }

    public abstract boolean shareImage(String filePath);
}
