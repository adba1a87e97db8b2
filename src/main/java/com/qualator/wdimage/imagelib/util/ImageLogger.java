/*
 * Debug logging for the image library, gated by ImageComponent's debug flag. The one-argument form
 * uses the tag "WdImage".
 */
package com.qualator.wdimage.imagelib.util;

import android.util.Log;

import com.qualator.wdimage.imagelib.ImageComponent;

/**
 * 图片库的调试日志，只在 ImageConfig 打开 debug 时输出
 */
public class ImageLogger {

    private static final String TAG = "WdImage";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // The flag is read on every call, so turning debug on or off takes effect at once.
        if (ImageComponent.getInstance().isDebug()) {
            Log.d(tag, msg);
        }
    }
}
