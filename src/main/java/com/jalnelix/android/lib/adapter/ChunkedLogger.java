/*
 * Writes messages to the Android log in pieces: it splits at each newline, cuts long lines into
 * runs of at most 4000 characters, and appends the stack trace when one is given. log always uses
 * the stored level.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Log;

import com.jalnelix.android.lib.adaptee.Logger;

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public final class ChunkedLogger implements Logger {

    int level = Log.DEBUG;

    @Override
    public void log(String tag, String msg) {
        printChunked(level, tag, msg, null);
    }

    // Any level other than WARN is logged as DEBUG. For example, "ab\n" followed by 9000
    // characters prints "ab", then pieces of 4000, 4000 and 1000. The newline itself is skipped, a
    // blank line prints as an empty entry, and an empty message prints nothing.
    public void printChunked(int level, String tag, String msg, Throwable tr) {
        final int maxLogSize = 4000;
        if (level == android.util.Log.WARN) {
            level = android.util.Log.WARN;
        } else {
            level = android.util.Log.DEBUG;
        }
        if (tr != null) {
            msg = msg + '\n' + android.util.Log.getStackTraceString(tr);
        }
        for (int i = 0, length = msg.length(); i < length; i = i + 1) {
            final int newline = msg.indexOf('\n', i);
            final int endOfLine = newline == -1 ? length : newline;
            do {
                final int end = Math.min(endOfLine, i + maxLogSize);
                android.util.Log.println(level, tag, msg.substring(i, end));
                i = end;
            }
            while (i < endOfLine);
        }
    }
}
