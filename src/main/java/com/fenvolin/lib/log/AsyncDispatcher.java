/*
 * Queues appender work on one background thread, so async appenders receive beans in the order
 * they were logged.
 */
package com.fenvolin.lib.log;

import com.fenvolin.log.appender.Appender;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步 Appender 的日志放到一个后台线程上按顺序写出
 */
class AsyncDispatcher {

    private static final AsyncDispatcher instance = new AsyncDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    static AsyncDispatcher getInstance() {
        return instance;
    }

    void dispatch(final String appenderName, final LogBean bean) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The appender is looked up by name when the task runs, so one removed in between
                // is skipped.
                Appender appender = AppenderManager.getAppender(appenderName);
                if (appender != null) {
                    appender.append(bean);
                }
            }
        });
    }
}
