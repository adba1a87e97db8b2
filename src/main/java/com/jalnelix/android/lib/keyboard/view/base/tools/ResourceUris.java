package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.util.SparseArray;

/**
 * 将资源id转换为资源定位url
 */

public class ResourceUris {
    /**
     * Memoizes, so repeated calls for one id return the same String instance.
     */
    private static SparseArray<String> cache = new SparseArray<>();

    public static String toUri(int resId) {
        String uri = cache.get(resId);
        if (uri == null) {
            uri = "res://" + resId;
            cache.put(resId, uri);
        }
        return uri;
    }
}
