/*
 * Two static dispatchers: a thread pool for background work and a Handler on the main looper for
 * callbacks.
 */
package com.qualator.upload.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Upload work runs on a pool; callbacks go back to the main thread.
 */
public class ThreadHelper {

    /**
     * A cached pool creates threads as needed and reuses idle ones, so the number of concurrent
     * tasks is not bounded.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void executeOnMain(Runnable runnable) {
        // Always posts, even when called on the main thread, so the runnable runs later and not
        // before this call returns.
        mainHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Runs immediately when already on the main thread. Otherwise it posts, like
        // executeOnMain.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
