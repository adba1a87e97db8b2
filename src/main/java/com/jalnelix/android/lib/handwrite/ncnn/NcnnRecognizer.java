/*
 * Adapts the static HandWrite JNI wrapper to the Recognizer interface, so every instance drives
 * the same native engine and the same result slot.
 */
package com.jalnelix.android.lib.handwrite.ncnn;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.lib.handwrite.recognition.Recognizer;

import java.io.File;
import java.util.List;

public class NcnnRecognizer implements Recognizer {
    /**
     * The application context is kept instead of the caller's, so holding a recognizer does not
     * keep an Activity alive.
     */
    private Context appContext;
    private boolean debug;

    public NcnnRecognizer(Context context, boolean debug) {
        this.appContext = context.getApplicationContext();
        this.debug = debug;
    }

    @Override
    public void load() {
        // The debug flag is passed to ModelFiles as its external switch, so debug instances load
        // their models from the external asset directory.
        File param = ModelFiles.getParamFile(appContext, debug);
        File bin = ModelFiles.getBinFile(appContext, debug);
        File dict = ModelFiles.getDictFile(appContext, debug);
        HandWrite.native_init(param.getAbsolutePath(), bin.getAbsolutePath(), dict.getAbsolutePath());
        // Runs after native_init; the same value, 20, is passed on every load.
        HandWrite.native_set_num(20);
    }

    @Override
    public void unload() {
        HandWrite.native_destroy();
    }

    @Override
    public List<String> recognize(Bitmap bitmap) {
        return HandWrite.recognizer(bitmap);
    }

    @Override
    public List<String> getResult() {
        return HandWrite.getResult();
    }

    @Override
    public void clearResult() {
        HandWrite.resetResult();
    }

}
