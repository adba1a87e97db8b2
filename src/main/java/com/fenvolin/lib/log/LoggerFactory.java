/*
 * Creates a new Logger on every call; loggers are not cached by tag.
 */
package com.fenvolin.lib.log;

/**
 * 按 tag 创建 {@link Logger}
 */
public class LoggerFactory {

    public static Logger create(String tag) {
        return new Logger(tag);
    }
}
