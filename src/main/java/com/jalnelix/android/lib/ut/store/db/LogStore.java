/*
 * Keeps text log rows in the t_log table through one shared store. Every read, insert and delete
 * runs on a static two-thread pool, so callers never block on SQLite. Each task fetches the
 * writable database from UTDbProvider when it runs, so the store itself keeps only the application
 * context. Writes run inside a transaction and log failures instead of throwing. Reads hand their
 * rows to a ResultCallback on a pool thread. With two threads, tasks submitted back to back may
 * overlap, so an insert followed by a query does not promise that the query sees the new row.
 */
package com.jalnelix.android.lib.ut.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogStore {

    /**
     * Shared by all LogStore work, so at most two database tasks run at once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Only the application context is kept, so holding it in the static singleton does not pin a
     * shorter-lived context.
     */
    private Context appContext;

    /**
     * volatile so the double-checked lock in getInstance gives other threads a fully built object.
     */
    private static volatile LogStore instance;

    private LogStore(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the store; contexts passed on later calls are ignored.
     */
    public static LogStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LogStore.class) {
                if (instance == null) {
                    instance = new LogStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Delivers up to count newest rows, newest first, through callback on a pool thread; with a
     * null callback nothing is queued.
     */
    public void queryLatest(final int count, final ResultCallback<LogRecords.LogEntry> callback) {
        if (callback == null) {
            return;
        }
        // count is bound as a string argument to LIMIT. Example: 3 returns the rows with the three
        // highest _id values.
        final String[] args = new String[]{String.valueOf(count)};
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = UTDbProvider.getDatabase(appContext);
                Cursor cursor = null;
                List<LogRecords.LogEntry> entryList = new ArrayList<>();
                try {
                    cursor = db.rawQuery("select * from t_log ORDER BY _id DESC LIMIT ?", args);
                    if (cursor.moveToFirst()) {
                        do {
                            String textJson = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                            // Rows with empty content are skipped, so the list can be shorter than
                            // count.
                            if (TextUtils.isEmpty(textJson)) {
                                continue;
                            }
                            long logId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                            entryList.add(new LogRecords.LogEntry(logId, timestamp, textJson));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    WDUT.logger.error(e.getMessage(), e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Sits in finally, so the callback still fires after an error, with the rows
                    // read so far or an empty list.
                    if (callback != null) {
                        callback.onResult(entryList);
                    }
                }
            }
        });
    }

    /**
     * Removes rows stamped more than millis before now. Example: now 10000 and millis 3000 give
     * threshold 7000, so rows with time below 7000 go. If millis exceeds now, the threshold is
     * negative and nothing is queued.
     */
    public void deleteOlderThan(final long millis) {
        final long threshold = System.currentTimeMillis() - millis;
        if (threshold < 0L) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String[] args = new String[]{String.valueOf(threshold)};
                SQLiteDatabase db = UTDbProvider.getDatabase(appContext);
                try {
                    // setTransactionSuccessful marks the commit; if delete throws, endTransaction
                    // in finally rolls the change back.
                    db.beginTransaction();
                    db.delete("t_log", "time <?", args);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    WDUT.logger.error(e.getMessage(), e);
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * Stamps content with the time the task runs, not the time insert is called; null content is
     * dropped before queuing, since the column is NOT NULL.
     */
    public void insert(final String content) {
        if (content == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                ContentValues content_cv = new ContentValues();
                content_cv.put("time", now);
                content_cv.put("content", content);
                SQLiteDatabase db = UTDbProvider.getDatabase(appContext);
                try {
                    db.beginTransaction();
                    db.insert("t_log", null, content_cv);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    WDUT.logger.error(e.getMessage(), e);
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * Deletes the one row with this _id; an unknown id removes nothing.
     */
    public void deleteById(final long logId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String[] args = new String[]{String.valueOf(logId)};
                SQLiteDatabase db = UTDbProvider.getDatabase(appContext);
                try {
                    db.beginTransaction();
                    db.delete("t_log", "_id =?", args);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    WDUT.logger.error(e.getMessage(), e);
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * Receives the query result on a pool thread, so UI work must move to the main thread itself.
     */
    public interface ResultCallback<T> {
        void onResult(List<T> list);
    }

}
