/*
 * Callbacks for a download: start, progress, and finish with a state and a path.
 */
package com.jalnelix.wdupdate.lib;

public interface DownloadListener {
    void onStart();
    void onProgress(int progress);
    void onFinish(int state, String path);
}
