/*
 * Runs background tasks on a shared pool of two threads; further tasks wait in the pool's
 * unbounded queue.
 */
package com.qualator.httpdns.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
