/*
 * An output target for log entries, named and possibly written off the caller's thread.
 */
package com.fenvolin.log.appender;

import com.fenvolin.lib.log.LogBean;

/**
 * 日志输出目标
 */
public interface Appender {
    String getName();

    /**
     * true 时日志由后台线程写出
     */
    boolean isAsync();

    void append(LogBean bean);

    void flush();
}
