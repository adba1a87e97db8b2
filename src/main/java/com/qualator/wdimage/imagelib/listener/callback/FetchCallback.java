/*
 * Callbacks for fetching one bitmap, each keyed by the requested URI.
 */
package com.qualator.wdimage.imagelib.listener.callback;

import android.graphics.Bitmap;

/**
 * 取图结果，在主线程回调；id 是请求的 uri。onSuccess 的 bitmap 只在回调期间有效，要留用须复制。
 */
public interface FetchCallback {
    void onSuccess(String id, Bitmap bitmap);

    void onFailure(String id);

    void onCancel(String id);
}
