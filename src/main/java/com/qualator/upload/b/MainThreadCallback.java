/*
 * Wraps an UploadCallback so that each success, error and progress notification is handed to
 * ThreadHelper.runOnMainThread and then forwarded unchanged to the wrapped callback. The arguments
 * are final so the posted Runnable can still read them after the calling method has returned.
 */
package com.qualator.upload.b;

import com.qualator.upload.UploadCallback;
import com.qualator.upload.model.Status;

/**
 * 回调转到主线程执行
 */
public class MainThreadCallback<T> implements UploadCallback<T> {
    /**
     * The callback every posted Runnable forwards to; it is stored as given, with no null check.
     */
    private final UploadCallback<T> delegate;

    public MainThreadCallback(UploadCallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(final T t) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.onSuccess(t);
            }
        });
    }

    @Override
    public void onError(final Status status, final Throwable throwable) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.onError(status, throwable);
            }
        });
    }

    @Override
    public void onProgress(final long currentBytes, final long totalBytes, final boolean finish) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.onProgress(currentBytes, totalBytes, finish);
            }
        });
    }
}
