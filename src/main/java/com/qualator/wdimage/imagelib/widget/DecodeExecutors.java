/*
 * Holds one lazily created, process-wide thread pool for decoding image regions in the background.
 */
package com.qualator.wdimage.imagelib.widget;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分块解码大图用的后台线程
 */
public class DecodeExecutors {

    private static ExecutorService executor;

    /**
     * synchronized so concurrent first calls create only one pool.
     */
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            // The pool has between 1 and 2 threads. Eight cores give 2 and one core gives 1.
            int threads = Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors()));
            executor = Executors.newFixedThreadPool(threads);
        }
        return executor;
    }
}
