/*
 * Turns each call into a LogBean carrying tag, level, message, thread, time and caller class, then
 * fans it out to the registered appenders. Public level methods gate on LogConfig, output resolves
 * the caller frame and shields callers from failures, and dispatch picks the calling thread or
 * AsyncDispatcher per appender. A Logger holds only its tag, so any number of them share the one
 * global appender list.
 */
package com.fenvolin.lib.log;

import com.fenvolin.log.appender.Appender;

import java.util.List;

/**
 * 实现日志记录功能
 * 基于{@link Appender}实现多种日志输出<br>
 * 可用Appender查看{@link Appender}类<br>
 * 创建有两种方式：<br>
 * 1.直接调用{@link LoggerFactory#create(String)} 来获取Logger<br>
 * 2.使用Logger的静态方法 {@link Logger#create(String)} 方式二实际还是通过第一种方式来创建Logger<br>
 * 日志将会以LogBean的形式传入各个Appender，其中附带ThrowableBean<br>
 */
public class Logger {

    /**
     * Stored once at construction and copied into every LogBean as its tag.
     */
    private String tag;

    /**
     * Same as calling LoggerFactory.create directly; this is only a shortcut.
     */
    public static Logger create(String tag){
        return LoggerFactory.create(tag);
    }

    public Logger(String tag){
        // A null tag is stored as is and passed on to appenders.
        this.tag = tag;
    }

    /**
     * Every level method checks the global switch first, so nothing is built or dispatched while
     * logging is off.
     */
    public void info(Object msg){
        if(isEnabled()) {
            log(LogLevel.INFO, msg);
        }
    }

    public void debug(Object msg){
        if(isEnabled()) {
            log(LogLevel.DEBUG, msg);
        }
    }

    public void warn(Object msg){
        if(isEnabled()) {
            log(LogLevel.WARN, msg);
        }
    }

    /**
     * The caller frame is taken from t's own stack trace, not from the current call stack.
     */
    public void warn(Object msg, Throwable t){
        if(isEnabled()) {
            output(LogLevel.WARN, msg, t);
        }
    }

    /**
     * Without a Throwable the bean is still ERROR, but LogBean.isCrashed is false.
     */
    public void error(Object msg){
        if(isEnabled()) {
            log(LogLevel.ERROR, msg);
        }
    }

    /**
     * With t set, LogBean.isCrashed reports true for this bean.
     */
    public void error(Object msg, Throwable t){
        if(isEnabled()) {
            output(LogLevel.ERROR, msg, t);
        }
    }
    public void verbose(Object msg){
        if(isEnabled()) {
            log(LogLevel.VERBOSE, msg);
        }
    }

    /**
     * Logs with no Throwable; the caller frame is found by a fixed stack depth inside output.
     */
    public void log(LogLevel priority, Object msg){
        if(isEnabled()) {
            output(priority, msg, null);
        }
    }

    /**
     * Flushes every registered appender on the calling thread. Returns quietly when there are
     * none.
     */
    public void flushAppenders(){
        // flush runs on the calling thread for async appenders too; beans still queued on
        // AsyncDispatcher's thread are not awaited.
        List<Appender> appenders = getAppenders();
        if(appenders == null || appenders.size() == 0){
            return;
        }
        for (int i = 0; i < appenders.size(); i++) {
            Appender appender = appenders.get(i);
            appender.flush();
        }
    }

    private boolean isEnabled(){
        // Read on every call, so switching LogConfig affects existing loggers at once.
        return LogConfig.isEnabled();
    }

    /**
     * Any failure in building or dispatching a log is caught here and sent to InternalLogger, so
     * logging never throws to the caller.
     */
    private void output(LogLevel level,Object msg,Throwable e){
        // A short call stack, or a Throwable whose trace has fewer than two frames, makes the
        // index throw; the catch below reports it and no bean is sent.
        try {
            StackTraceElement ste;
            // Depth 3 counts output, log and the public level method, so it lands on the caller of
            // info, debug and the others. Changing the call chain shifts which frame is recorded.
            if(e == null){
                ste = new Throwable().getStackTrace()[3];
            }else{
                // With a Throwable, frame 1 of that exception's trace is recorded as the source.
                ste = e.getStackTrace()[1];
            }
            // buildBean reads the class from tb, so tb must exist before the bean is built.
            ThrowableBean tb = new ThrowableBean(ste,e);
            // A null message is logged as the text "null" instead of failing.
            String message = msg == null ? "null" : msg.toString();
            LogBean bean = buildBean(level,message, tb);
            dispatch(bean);
        }catch(Exception ex){
            InternalLogger.error("output log error", ex);
        }
    }


    /**
     * Appenders are visited in list order. Async ones are handed to AsyncDispatcher by name; the
     * others append on the calling thread.
     */
    private void dispatch(LogBean logBean) {
        // Fetched on every log, so appenders added at runtime are used from the next call.
        List<Appender> appenders = getAppenders();
        if(appenders == null || appenders.size() == 0){
            // An empty list is only warned about and the bean is dropped.
            InternalLogger.warn("can't find any appender please check");
            return;
        }
        for (int i = 0; i < appenders.size(); i++) {
            Appender appender = appenders.get(i);
            // 异步的Appender交给异步分发器处理
            if(appender.isAsync()) {
                // Only the name is passed; AsyncDispatcher looks the appender up again in
                // AppenderManager, not through this logger's getAppenders.
                AsyncDispatcher.getInstance().dispatch(appender.getName(), logBean);
            } else {
                // A synchronous appender that throws ends the loop, so later appenders miss this
                // bean; output catches the exception.
                appender.append(logBean);
            }
        }
    }

    /**
     * Protected so a subclass can supply its own appender list.
     */
    protected List<Appender> getAppenders(){
        return AppenderManager.getAppenders();
    }


    /**
     * The timestamp is taken when the bean is built, after the stack lookup, not when an appender
     * writes it.
     */
    private LogBean buildBean(LogLevel level,String msg,ThrowableBean tb){
        LogBean bean = new LogBean();
        bean.className = tb.callerClass;
        bean.level = level;
        bean.tag = tag;
        bean.message = msg;
        // The thread that called the logger, even when an async appender writes the bean later.
        bean.threadName = Thread.currentThread().getName();
        bean.throwableInfo = tb;
        bean.timeStamp = System.currentTimeMillis();
        return bean;
    }
}
