/*
 * Implements Downloader synchronously on the calling thread by delegating to FileFetcher and
 * turning the result into a callback: success carries the destination path, failure a message.
 */
package com.fenvolin.download;

import java.io.File;

public class SimpleDownloader implements Downloader {

    @Override
    public void download(String url, String destPath, DownloadCallback callback) {
         try {
             FileFetcher fileFetcher = new FileFetcher();
             File destFile = fileFetcher.fetchToFile(url, destPath);
             if (callback == null) {
                 return;
             }
             // FileFetcher deletes the file on error, so existence here stands for success.
             if (destFile.exists()) {
                 callback.onResult(true, destPath);
             } else {
                 callback.onResult(false, "download fail");
             }
         } catch (Throwable e) {
             e.printStackTrace();
             if (callback != null) {
                 callback.onResult(false, "download fail:" + e.getMessage());
             }
         }
    }
}
