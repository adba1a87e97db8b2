/*
 * Sends one upload request built from either a text batch or a stored database row, and reports
 * the outcome to an UploadCallback. On success the stored row, which is null for text batches,
 * goes to onEventDelivered. On failure the text and its bufferOnFailure flag go to onEventStored,
 * so the listener decides where the text is kept.
 */
package com.jalnelix.android.lib.ut;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.store.db.LogRecords;
import com.jalnelix.android.lib.ut.vap.UtUploader;
import com.jalnelix.android.lib.ut.vap.model.UTRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

public class EventUploader {

    final UploadCallback listener;
    private boolean bufferOnFailure;
    private String content;
    private LogRecords.LogEntry storedEvent;

    public EventUploader(UploadCallback listener, String content, boolean bufferOnFailure) {
        this.listener = listener;
        this.content = content;
        this.bufferOnFailure = bufferOnFailure;
    }

    /**
     * Built for a database row, so content stays null; if this upload fails, nothing is reported
     * and the row simply stays stored.
     */
    public EventUploader(UploadCallback listener, LogRecords.LogEntry storedEvent) {
        this.listener = listener;
        this.storedEvent = storedEvent;
    }

    public void send() {
        final UTRequest request = buildRequest();
        if (request == null) {
            saveLocally();
        } else {
            ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (listener != null) {
                        listener.onEventDelivered(storedEvent);
                    }
                }

                @Override
                public void onFailure(Status status) {
                    // Runs the same local fallback as the null-request branch, then logs the
                    // status.
                    saveLocally();
                    WDUT.logger.warn(status.toString());
                }
            };


            VapCore.getInstance().createService(UtUploader.class).upload(request, callback);
        }
    }

    private void saveLocally() {
        if (listener != null) {
            if (!TextUtils.isEmpty(content)) {
                listener.onEventStored(content, bufferOnFailure);
            }
        }
    }

    private UTRequest buildRequest() {
        UTRequest request = new UTRequest();
        if (!TextUtils.isEmpty(content)) {
            request.setS(content);
            WDUT.logger.warn(content);
        }

        if (storedEvent != null) {
            // When both are set, the stored entry's content overwrites the new content.
            request.setS(storedEvent.content);
            WDUT.logger.warn(storedEvent.content);
        }

        // The app key is set only when WDUT has a configuration, either the one given to init or
        // one loaded from storage.
        if (WDUT.getStatConfiguration() != null) {
            request.setAk(WDUT.getStatConfiguration().appKey);
        }

        return request;
    }

    public interface UploadCallback {
        /**
         * bufferOnFailure is the flag from the constructor; the listener uses it to decide between the
         * memory buffer and the database.
         */
        void onEventStored(String event, boolean bufferOnFailure);

        void onEventDelivered(LogRecords.LogEntry storedEvent);
    }

}
