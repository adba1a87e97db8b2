/*
 * Adapts ErrorCallback so each onError call is posted to the main thread and passed to
 * onResultMain with the same status and data.
 */
package com.qualator.network.vap.core.configuration.callback;

import com.jalnelix.vap.android.ErrorCallback;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.util.ThreadUtils;

public abstract class StatusCallback implements ErrorCallback {
    @Override
    public final void onError(final Status status, final String data) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onResultMain(status,data);
            }
        });
    }

    public abstract void onResultMain(Status status, String data);
}
