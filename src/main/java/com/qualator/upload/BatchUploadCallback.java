/*
 * Callback for a multi-file upload: one call with all results, or a failure naming the file,
 * status and cause.
 */
package com.qualator.upload;

import com.qualator.upload.model.Status;

import java.io.File;
import java.util.List;

/**
 * 多文件上传回调
 *
 * @param <T> 结果类型
 */
public interface BatchUploadCallback<T> {
    void onSuccess(List<T> t);

    void onFailure(File file, Status status, Throwable throwable);
}
