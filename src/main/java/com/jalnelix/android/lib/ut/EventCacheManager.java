/*
 * Collects event records into batches and uploads them, keeping whatever fails in the memory
 * buffer, the database or offline storage so it can be sent later. collect feeds LogBuffer, and
 * once a batch is ready it is sent together with the drained failure buffer. EventUploader reports
 * each outcome back through onEventStored or onEventDelivered. flushStored resends database rows
 * on the main-thread handler, loadPersisted and loadCached pick up text saved by CrashStore, and
 * flushBuffer empties both in-memory stores at once. The single instance holds the application
 * context and one LogBuffer that all these paths share.
 */
package com.jalnelix.android.lib.ut;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.bean.ParamRecord;
import com.jalnelix.android.lib.ut.store.Callback;
import com.jalnelix.android.lib.ut.store.CrashStore;
import com.jalnelix.android.lib.ut.store.db.LogRecords;
import com.jalnelix.android.lib.ut.store.db.LogStore;
import com.jalnelix.android.lib.ut.util.NetworkUtil;

import java.util.List;

/**
 * Process-wide event batching and upload, with a fallback chain on failure: a failed new batch
 * goes to the memory buffer, and a failed buffer retry goes to the database.
 */
class EventCacheManager implements EventUploader.UploadCallback {

    private Context context;
    /**
     * Shared by collect, onEventStored and flushBuffer; failed new batches are appended here and
     * leave again with the next batch or a flush.
     */
    final LogBuffer eventBuffer;
    private static volatile EventCacheManager instance;
    /**
     * The handler runs on the main looper, so resend timers run on the main thread and flushStored
     * can cancel all of them with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private EventCacheManager(Context context) {
        this.eventBuffer = new LogBuffer(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation on the volatile field; the context is only used on the first call,
     * and later arguments are ignored.
     */
    static EventCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EventCacheManager.class) {
                if (instance == null) {
                    instance = new EventCacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * enqueue returns text only when a batch is complete, or at once when the batch number is 1;
     * otherwise the record waits in the queue and nothing is sent.
     */
    public void collect(ParamRecord record) {
        String content = eventBuffer.enqueue(record);
        if (!TextUtils.isEmpty(content)) {
            //发送
            String buffer = eventBuffer.drainBuffer();
            sendWithFallback(content, buffer);
        }
    }


    private void sendWithFallback(String content, String buffer) {
        // New batches are flagged bufferOnFailure, so a failure puts them back into the memory buffer.
        EventUploader uploader = new EventUploader(this, content, true);
        uploader.send();

        if (!TextUtils.isEmpty(buffer)) {
            // The buffer retry is not flagged, so failing again sends it to the database
            // instead of keeping it in memory.
            EventUploader bufferUploader = new EventUploader(this, buffer, false);
            bufferUploader.send();
        }
    }

    @Override
    public void onEventStored(String content, boolean bufferOnFailure) {
        if (bufferOnFailure) {
            eventBuffer.appendBuffer(content);
        } else {
            LogStore logStore = LogStore.getInstance(context);
            logStore.insert(content);
        }
    }

    @Override
    public void onEventDelivered(LogRecords.LogEntry storedEvent) {
        if (storedEvent != null) {
            LogStore logStore = LogStore.getInstance(context);
            logStore.deleteById(storedEvent.logId);
        }
    }

    public void flushStored() {
        // Drops any resend runnables still waiting from an earlier call before scheduling new
        // ones.
        handler.removeCallbacksAndMessages(null);

        // Reads at most 5 rows per call; a row stays in the database until its upload succeeds and
        // onEventDelivered deletes it.
        LogStore.getInstance(context).queryLatest(5, new LogStore.ResultCallback<LogRecords.LogEntry>() {
            @Override
            public void onResult(List<LogRecords.LogEntry> results) {
                resend(results);
            }
        });
    }

    private void resend(List<LogRecords.LogEntry> results) {
        if (results != null && !results.isEmpty()) {
            for (int i = 0, size = results.size(); i < size; i++) {
                final LogRecords.LogEntry entry = results.get(i);

                // Every entry is posted with the same 15 ms delay and checks the network itself
                // when it runs; if resending is not allowed at that moment, the entry is not sent
                // and its row stays stored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isResendAllowed(context)) {
                            EventUploader uploader = new EventUploader(EventCacheManager.this, entry);
                            uploader.send();
                        } else {
                            handler.removeCallbacks(this);
                        }
                    }
                }, 15l);
            }
        }
    }


    public void loadPersisted() {
        // Reads offline events saved by persist. With a network they are uploaded at once, and
        // because send sets the buffer flag, a failure puts them in the memory buffer.
        CrashStore.fetchOfflineEventsAsync(context, new Callback<String>() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        send(result);
                    } else {
                        // When offline, the saved events go into the memory buffer and wait for
                        // the next batch.
                        onEventStored(result, true);
                    }
                }
            }
        });
    }

    public void loadCached() {
        // Uploads a crash report saved by the crash handler in an earlier run; if that upload
        // fails, the report goes to the memory buffer.
        CrashStore.loadCrashAsync(context, new Callback<String>() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    new EventUploader(EventCacheManager.this, result, true).send();
                }
            }
        });
    }

    //************************************************************
    public void send(String content) {
        if (!TextUtils.isEmpty(content)) {
            new EventUploader(this, content, true).send();
        }
    }

    /**
     * Returns true only when there was text to save; the write itself is done by CrashStore.
     */
    public boolean persist(String content) {
        if (!TextUtils.isEmpty(content)) {
            CrashStore.saveOfflineEvents(context, content);
            return true;
        }
        return false;
    }

    //******************************************************************
    public boolean flushBuffer() {

        // 1. drain
        String content = eventBuffer.drainPending();
        // Pending queue records come first, then the failure buffer, with a newline added only
        // when both have text. For example, pending "a\n" and buffer "b" give "a\n\nb".
        StringBuilder all = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            all.append(content);
        }

        String collect = eventBuffer.drainBuffer();
        if (!TextUtils.isEmpty(collect)) {
            collect = (TextUtils.isEmpty(all) ? collect : "\n" + collect);
            all.append(collect);
        }


        boolean persist = false;
        String result = all.toString();
        if (!TextUtils.isEmpty(result)) {

            // When offline, the combined text is saved as offline events instead of being
            // uploaded; the method returns true only in that case.
            if (NetworkUtil.isNetworkAvailable(context)) {
                send(result);
            } else {
                persist = persist(result);
            }
        }

        return persist;

    }

    //*******************************************************************
    public void trimExpired() {
        // Removes database rows older than 5 days: 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms.
        LogStore.getInstance(context).deleteOlderThan(5 * 24 * 60 * 60 * 1000L);
    }

}
