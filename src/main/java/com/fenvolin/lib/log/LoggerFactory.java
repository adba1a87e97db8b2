package com.fenvolin.lib.log;

/**
 * 按 tag 创建 {@link Logger2}
 */
public class LoggerFactory {

    public static Logger2 create(String tag) {
        return new Logger2(tag);
    }
}
