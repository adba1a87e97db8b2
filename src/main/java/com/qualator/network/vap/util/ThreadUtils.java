/*
 * Dispatches work either to the main looper or to a shared cached pool.
 */
package com.qualator.network.vap.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a background pool.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs immediately and synchronously; elsewhere it is
        // queued and the caller returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        // The cached pool adds threads as needed, so many tasks submitted together run
        // concurrently.
        BACKGROUND.execute(runnable);
    }
}
