/*
 * Shared fixed thread pool for background work, created once when the class loads. Its size is
 * twice the processor count plus one, capped at 8: 2 cores give 5 threads, while 4 cores would
 * give 9 and are capped to 8.
 */
package com.jalnelix.android.lib.ut;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecutorHelper {

    private static final ExecutorService executor = Executors.newFixedThreadPool(defaultPoolSize());

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static <T> Future<T> submit(Callable callable) {
        return executor.submit(callable);
    }

    private static int defaultPoolSize() {
        return clampPoolSize(8);
    }

    private static int clampPoolSize(int max) {
        // count * 2 + 1
        int optimalSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        if (optimalSize > max) {
            optimalSize = max;
        }
        return optimalSize;
    }

}
