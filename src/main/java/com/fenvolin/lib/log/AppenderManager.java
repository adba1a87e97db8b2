/*
 * Holds the global appender list, seeded at class load with a synchronous logcat appender, and
 * finds appenders by name for AsyncDispatcher.
 */
package com.fenvolin.lib.log;

import android.util.Log;

import com.fenvolin.log.appender.Appender;
import com.fenvolin.log.format.LogFormatter;
import com.fenvolin.log.format.PlainTextLogFormatter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志输出目标的注册表，默认只有 logcat
 */
public class AppenderManager {

    /**
     * Copy-on-write lets Logger iterate while appenders are added from another thread, at the cost
     * of a full copy per change.
     */
    private static final List<Appender> appenders = new CopyOnWriteArrayList<Appender>();

    static {
        appenders.add(new Appender() {
            private final LogFormatter formatter = new PlainTextLogFormatter();

            @Override
            public String getName() {
                return "logcat";
            }

            @Override
            public boolean isAsync() {
                return false;
            }

            @Override
            public void append(LogBean bean) {
                // The level's priority is used directly as the logcat priority.
                Log.println(bean.level.getPriority(), bean.tag, formatter.format(bean));
            }

            @Override
            public void flush() {
            }
        });
    }

    /**
     * Returns the live list; adding to it is how new appenders are registered.
     */
    public static List<Appender> getAppenders() {
        return appenders;
    }

    static Appender getAppender(String name) {
        for (Appender appender : appenders) {
            // First match wins, so a duplicate name hides later appenders; null when none matches.
            if (appender.getName().equals(name)) {
                return appender;
            }
        }
        return null;
    }
}
