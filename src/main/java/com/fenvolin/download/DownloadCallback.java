/*
 * One hook per download; it can also run on the caller's thread, since DownloadManager reports a
 * network refusal directly.
 */
package com.fenvolin.download;

/**
 * 下载结果，在下载线程上回调：成功时 message 为文件路径，失败时为原因
 */
public interface DownloadCallback {
    void onResult(boolean success, String message);
}
