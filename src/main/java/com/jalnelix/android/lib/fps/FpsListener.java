/*
 * Receives the frame rate measured by FpsMonitor, on the main thread.
 */
package com.jalnelix.android.lib.fps;

public interface FpsListener {
    /**
     * 每秒回调一次，fps 为上一秒绘制的帧数
     */
    void onFpsChanged(int fps);
}
