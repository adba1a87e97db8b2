/*
 * Holds the worker that runs download tasks off the caller's thread; each Worker instance owns its
 * own single-thread executor.
 */
package com.fenvolin.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务的执行线程
 */
public class DownloadExecutor {

    /**
     * 单个后台线程，任务按提交顺序逐个执行
     */
    public static class Worker {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void execute(Runnable task) {
            executor.execute(task);
        }
    }
}
