/*
 * Wraps the native handwriting library behind static JNI entry points and keeps the latest
 * recognition output in one static field. The native engine and its last result are therefore
 * shared by the whole process.
 */
package com.jalnelix.android.lib.handwrite.ncnn;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import java.util.List;

@SuppressWarnings("JniMissingFunction")
@Keep
public class HandWrite {
    static {
        // Runs once, when the class is first used; if the library is missing, that shows up here
        // as an UnsatisfiedLinkError.
        System.loadLibrary("handwrite");
    }

    private static List<String> lastResult = null;

    public static List<String> recognizer(Bitmap bitmap) {
        // Each call overwrites the stored result, so getResult reflects only the most recent
        // recognition until resetResult clears it.
        lastResult = native_recognizer(bitmap);
        return lastResult;
    }

    public static List<String> getResult() {
        return lastResult;
    }

    public static void resetResult() {
        lastResult = null;
    }

    public static native boolean native_init(String paramPath, String binPath, String dictPath);

    public static native void native_destroy();

    public static native void native_set_num(int num);

    private static native List<String> native_recognizer(Bitmap bitmap);

}
