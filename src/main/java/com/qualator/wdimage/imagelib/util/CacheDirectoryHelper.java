/*
 * Picks the root folder for the disk cache.
 */
package com.qualator.wdimage.imagelib.util;

import android.content.Context;

import java.io.File;

/**
 * 磁盘缓存的根目录：外部缓存目录可用时用它，否则用内部缓存目录
 */
public class CacheDirectoryHelper {

    public static File getCacheDirectory(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, which triggers
        // the fallback to internal storage.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
