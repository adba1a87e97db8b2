/*
 * Process-wide singleton that guards one Recognizer with a started flag. setRecognizer swaps the
 * engine and marks it unstarted, start loads it once, and stop unloads it. recognize reaches the
 * engine only while it is started. start, stop and recognize take the same lock, so their calls
 * into the engine never overlap.
 */
package com.jalnelix.android.lib.handwrite.recognition;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RecognizerManager {

    private static volatile RecognizerManager instance;
    private Executor executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());

    private RecognizerManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static RecognizerManager getInstance() {
        if (instance == null) {
            synchronized (RecognizerManager.class) {
                if (instance == null)
                    instance = new RecognizerManager();
            }
        }
        return instance;
    }

    private Recognizer recognizer;
    private static final Object lock = new Object();
    private boolean started = false;

    public void setRecognizer(Recognizer recognizer) {
        this.recognizer = recognizer;
        // Resetting started means the next start loads the new recognizer; a previously loaded one
        // is left exactly as it was.
        started = false;
    }

    public Recognizer getRecognizer() {
        return recognizer;
    }

    public void start() {
        synchronized (lock) {
            // Repeated start calls do nothing once started, so load runs at most once per
            // setRecognizer.
            if (!started && recognizer != null) {
                started = true;
                recognizer.load();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (started && recognizer != null) {
                started = false;
                recognizer.unload();
            }
        }
    }

    public List<String> recognize(Bitmap bitmap) {
        List<String> result = null;
        synchronized (lock) {
            // Returns null instead of throwing when the manager is not started or no recognizer is
            // set.
            if (started && recognizer != null)
                result = recognizer.recognize(bitmap);
        }
        return result;
    }

    public List<String> getResult() {
        return started && recognizer != null ? recognizer.getResult() : null;
    }

    public void clearResult() {
        if (recognizer != null)
            recognizer.clearResult();
    }

}
