/*
 * Pairs the caller's class name, read once from a stack frame, with an optional throwable; caller
 * must not be null.
 */
package com.fenvolin.lib.log;

/**
 * 一条日志的来源位置和附带的异常
 */
public class ThrowableBean {
    public final String callerClass;
    public final Throwable throwable;

    public ThrowableBean(StackTraceElement caller, Throwable throwable) {
        this.callerClass = caller.getClassName();
        this.throwable = throwable;
    }
}
