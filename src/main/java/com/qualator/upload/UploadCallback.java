/*
 * Callback for one upload: the typed result, or an error status with its cause, plus byte progress
 * along the way.
 */
package com.qualator.upload;

import com.qualator.upload.model.Status;

/**
 * 单文件上传回调
 *
 * @param <T> 结果类型
 */
public interface UploadCallback<T> {

    void onSuccess(T t);

    void onError(Status status, Throwable throwable);

    void onProgress(long currentBytes, long totalBytes, boolean finish);
}
