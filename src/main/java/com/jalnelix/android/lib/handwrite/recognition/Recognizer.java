/*
 * Lifecycle contract for a recognizer: load it before recognizing and unload it to release it. The
 * last output can be read and cleared separately.
 */
package com.jalnelix.android.lib.handwrite.recognition;

import android.graphics.Bitmap;

import java.util.List;

public interface Recognizer {
    void load();

    void unload();

    List<String> recognize(Bitmap bitmap);

    List<String> getResult();

    void clearResult();
}
