/*
 * Decodes Base64 text of sealed strings with Android's default flags.
 */
package com.qualator.safebox.codec;

import android.util.Base64;

/**
 * Base64 text to bytes (sealed strings).
 */
public class StringCodec {

    public static byte[] decode(String text) {
        // Malformed input makes Android's Base64.decode throw IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }
}
