/*
 * Holds one row of the t_log table as LogStore reads it back: the autoincrement id, the insert
 * time in millis and the stored text.
 */
package com.jalnelix.android.lib.ut.store.db;

public final class LogRecords {

    public static final class LogEntry {
        // db uid
        public long logId;
        // time in millis
        public long timestamp;
        public String content;

        public LogEntry(long logId, long timestamp, String content) {
            this.logId = logId;
            this.timestamp = timestamp;
            this.content = content;
        }
    }

}
