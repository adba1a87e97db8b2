/*
 * A process-wide singleton that checks the network when asked and then queues each download on one
 * shared worker, so downloads run one at a time in submission order. Each queued task creates a
 * fresh SimpleDownloader, which reports through the callback.
 */
package com.fenvolin.download;

import android.text.TextUtils;

import com.fenvolin.AppInfo;
import com.fenvolin.url.NetworkUtils;

public class DownloadManager {
    private DownloadExecutor.Worker worker;

    /**
     * The nested holder creates the instance on the first getInstance call, and class
     * initialization guarantees a single instance even with concurrent first calls.
     */
    private static final class SingletonHolder{
        private static DownloadManager instance = new DownloadManager();
        public static DownloadManager getInstance() {
            return instance ;
        }
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.getInstance();
    }

    private DownloadManager() {
        worker = new DownloadExecutor.Worker();
    }

    public void download(String url, String destFilePath, DownloadCallback callback) {
        // Defaults to any network.
        download(url, destFilePath, DownloadOption.ALL, callback);
    }

    /**
     * @param option 非ALL时仅在wifi环境下才能执行下载操作
     */
    public void download(final String url, final String destFilePath,
                         DownloadOption option, final DownloadCallback callback) {
        // For any option but ALL, a network type other than "wifi", or none, ends the call at
        // once: the callback gets false on the calling thread and nothing is queued.
        if (option != DownloadOption.ALL) {
            String networkType = NetworkUtils.getNetworkType(AppInfo.getApplication());
            boolean wifiNetwork = !TextUtils.isEmpty(networkType) && TextUtils.equals("wifi", networkType);
            if (!wifiNetwork) {
                if (callback != null) {
                    callback.onResult(false, "current network is not wifi,stop download");
                }
                return;
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                (new SimpleDownloader()).download(url, destFilePath, callback);
            }
        });
    }
}
