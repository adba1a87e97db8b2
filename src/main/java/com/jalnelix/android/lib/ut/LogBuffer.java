/*
 * Holds events waiting for upload in two places: a priority queue of new records, which enqueue
 * turns into newline-joined batches, and a text buffer of batches whose upload failed. The batch
 * size is read from UtConfigManager on each call. A lock guards queue access in enqueue, and the
 * text buffer is a StringBuffer.
 */
package com.jalnelix.android.lib.ut;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.bean.ParamRecord;
import com.jalnelix.android.lib.ut.bean.PriorityItem;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LogBuffer {

    private final Context context;

    /**
     * The queue orders items by PriorityItem's natural ordering, so poll takes records in priority
     * order rather than arrival order.
     */
    final PriorityBlockingQueue<PriorityItem<ParamRecord>> pendingQueue = new PriorityBlockingQueue<PriorityItem<ParamRecord>>();
    private Lock lock = new ReentrantLock();

    /**
     * 上报失败的数据buffer
     */
    StringBuffer buffer = null;

    LogBuffer(Context context) {
        this.context = context.getApplicationContext();
    }

    String enqueue(ParamRecord record) {
        String content = null;
        int maxElectRecords = UtConfigManager.getInstance().getBatchNumOfUpload(context);

        if (maxElectRecords == 1) {
            content = record.toParamString();
        } else {

            lock.lock();
            try {
                pendingQueue.offer(new PriorityItem<ParamRecord>(record));
                // The count adds one to the size after the offer, so with a batch number of 3 the
                // third record triggers the drain, and drainQueue then takes up to 3 records.
                int pendingQueueSize = pendingQueue.size() + 1;

                if (pendingQueueSize > maxElectRecords) {
                    content = drainQueue(pendingQueue, maxElectRecords);
                }
            } catch (Exception e) {

            } finally {
                lock.unlock();
            }
        }
        return content;
    }

    void appendBuffer(String param) {
        if (!TextUtils.isEmpty(param)) {
            // A batch already contained in the buffer text is not added again. The first batch
            // creates the buffer, and later ones are joined to it with a newline.
            if (!TextUtils.isEmpty(buffer) && !buffer.toString().contains(param)) {
                buffer.append("\n").append(param);
            } else if (TextUtils.isEmpty(buffer)) {
                buffer = new StringBuffer(param);
            }
        }
    }

    String drainBuffer() {
        String content = null;
        if (!TextUtils.isEmpty(buffer)) {
            content = buffer.toString();
            // Clears the text but keeps the StringBuffer object for later appends; returns null
            // when nothing was buffered.
            buffer.setLength(0);
        }
        return content;
    }

    /**
     * 合并队列中事件数据
     */
    private String drainQueue(PriorityBlockingQueue<PriorityItem<ParamRecord>> pendingQueue, int maxElectRecords) {

        String content = null;
        if (pendingQueue != null) {

            StringBuilder sb = new StringBuilder();
            int limit = maxElectRecords;
            PriorityItem<ParamRecord> item = pendingQueue.poll();

            while (item != null && limit > 0) {
                sb.append(item.getData().toParamString()).append("\n");
                limit--;
                item = pendingQueue.poll();
            }
            content = sb.toString();
        }
        return content;
    }

    String drainPending() {
        int maxElectRecords = UtConfigManager.getInstance().getBatchNumOfUpload(context);
        return drainQueue(pendingQueue, maxElectRecords);
    }

}
