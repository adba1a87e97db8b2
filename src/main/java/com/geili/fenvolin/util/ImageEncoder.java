/*
 * Turns image bytes into one-line Base64 text that can sit in a JSON string without escaped
 * newlines.
 */
package com.geili.fenvolin.util;

import android.util.Base64;

/**
 * 图片字节转成可放进 JSON 的文字
 */
public class ImageEncoder {

    /**
     * Base64, without line breaks
     */
    public static String encode(byte[] image) {
        return Base64.encodeToString(image, Base64.NO_WRAP);
    }
}
