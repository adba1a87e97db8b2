/*
 * Turns a log record into plain text of the form "LEVEL - message", adds the crash time for
 * crashed records and ends the line with a newline. It then appends the printed stack trace of any
 * attached throwable.
 */
package com.fenvolin.log.format;

import android.annotation.SuppressLint;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.ThrowableBean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志格式化辅助类：PlainTextLogFormatter 功能说明:
 * 日志 格式化辅助类：生成日志内容
 * 原样输出日志内容
 *
 */
public class PlainTextLogFormatter implements LogFormatter {

	@SuppressLint("SimpleDateFormat")
	@Override
	public String format(LogBean log) {
		StringBuffer outputMessage = new StringBuffer();
		outputMessage.append(log.level.getName());
		outputMessage.append(" - ").append(log.message);
		if(log.isCrashed()){
			// timeStamp is read as epoch milliseconds and shown in the default time zone; a new
			// SimpleDateFormat on each call means no formatter instance is shared across threads.
			outputMessage.append(" crashed time："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(log.timeStamp)));
		}
		outputMessage.append("\n");
		// For example, level ERROR with message "boom" and no throwable gives "ERROR - boom\n"
		// unchanged.
		return appendStackTrace(outputMessage.toString(), log.throwableInfo);
	}

	/**
	 * Returns the text as it is when there is no throwable; otherwise the text is written first
	 * and the printStackTrace output follows it in the same StringWriter.
	 */
	protected String appendStackTrace(String outputMessage, ThrowableBean info) {
		String result = outputMessage;
		if (info != null && info.throwable != null) {
			StringWriter stringWriter = new StringWriter();
			stringWriter.append(outputMessage);
			PrintWriter printWriter = null;
			try {
				printWriter = new PrintWriter(stringWriter);
				info.throwable.printStackTrace(printWriter);
				printWriter.flush();
			} finally {
				printWriter.close();
			}
			result = stringWriter.toString();
		}
		return result;
	}
}
