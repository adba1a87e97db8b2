/*
 * Holds the outcome of one download attempt: a success flag, false until set, and a message that
 * UpdateDownloader passes on to event reporting.
 */
package com.jalnelix.wdupdate.lib;

/**
 * 文件下载结果对象
 */
public class DownloadResult {
    /**
     * 下载结果
     */
    private boolean success;
    /**
     * 下载结果失败的消息，主要用于失败返回信息的解释
     */
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
