/*
 * Offers two shared ways to run work: a background thread pool behind execute and a main-thread
 * Handler behind executeDelayed. Each is created on first use.
 */
package com.jalnelix.sword.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    private static ExecutorService executor = null;
    
    private static MainThreadExecutor mainThreadExecutor = null;

    public static void execute(Runnable action) {
        initExecutor();
        executor.execute(action);
    }

    private static void initExecutor() {
        if (executor == null) {
            // With an unbounded queue, the pool keeps five threads and queues any further tasks
            // instead of growing toward ten. The maximum of ten and the 60-second keep-alive only
            // apply to threads above the core five.
            executor = new ThreadPoolExecutor(5, 10,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory());
        }
    }

    public static void executeDelayed(Runnable action,long delayInMs) {
        initMainExecutor();
        mainThreadExecutor.postDelayed(action,delayInMs);
    }

    private static void initMainExecutor() {
        if (mainThreadExecutor == null) {
            mainThreadExecutor = new MainThreadExecutor();
        }
    }

    /**
     * Posts commands to the main looper, so code passed to executeDelayed runs on the UI thread
     * after the given number of milliseconds.
     */
    static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
        
        public void postDelayed(Runnable command,long delayInMs) {
            handler.postDelayed(command, delayInMs);
        }
    }
}
