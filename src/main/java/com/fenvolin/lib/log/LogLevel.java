/*
 * Levels in rising severity, each carrying the logcat priority used by Log.println and an
 * upper-case display name.
 */
package com.fenvolin.lib.log;

import android.util.Log;

/**
 * 日志级别，priority 与 android.util.Log 的级别一致
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE, "VERBOSE"),
    DEBUG(Log.DEBUG, "DEBUG"),
    INFO(Log.INFO, "INFO"),
    WARN(Log.WARN, "WARN"),
    ERROR(Log.ERROR, "ERROR");

    private final int priority;
    /**
     * Same text as the constant's own name().
     */
    private final String name;

    LogLevel(int priority, String name) {
        this.priority = priority;
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }
}
