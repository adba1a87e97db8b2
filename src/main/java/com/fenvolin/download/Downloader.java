/*
 * Contract for downloading a URL into a file path and reporting the outcome to a DownloadCallback.
 */
package com.fenvolin.download;

public interface Downloader {
    void download(String url, String destFilePath, DownloadCallback callback);
}
