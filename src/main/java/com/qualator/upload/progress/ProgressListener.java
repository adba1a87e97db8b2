/*
 * Single callback that ProgressRequestBody invokes with a Progress after each write.
 */
package com.qualator.upload.progress;

/**
 * 进度监听
 */
public interface ProgressListener {
    void onProgress(Progress progress);
}
