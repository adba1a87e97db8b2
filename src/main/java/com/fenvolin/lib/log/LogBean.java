/*
 * Mutable record Logger fills once per call; the same instance goes to every appender, sync and
 * async alike, so appenders must not change it.
 */
package com.fenvolin.lib.log;

/**
 * 交给各个 Appender 的一条日志
 */
public class LogBean {
    public String className;
    public LogLevel level;
    public String tag;
    public String message;
    public String threadName;
    public ThrowableBean throwableInfo;
    public long timeStamp;

    /**
     * 带异常的 ERROR 日志视为崩溃记录
     */
    public boolean isCrashed() {
        return level == LogLevel.ERROR && throwableInfo != null && throwableInfo.throwable != null;
    }
}
