/*
 * Turns one LogBean into its output text.
 */
package com.fenvolin.log.format;

import com.fenvolin.lib.log.LogBean;

/**
 * 把一条日志变成要输出的文字
 */
public interface LogFormatter {
    String format(LogBean log);
}
