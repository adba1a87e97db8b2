/*
 * Keeps a process-wide pool of up to 16 mutable bitmaps for reuse. release files a bitmap at the
 * end of the list, and getBitmap hands back the newest one with the same width, height and config,
 * or creates a new one. Both methods are synchronized on the single instance.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 分块解码的 Bitmap 复用池：release 收回的块，getBitmap 按同宽高同格式再发出去，没有就新建。
 */
public enum RegionDecodeManager {
    INSTANCE;

    private static final int MAX_POOLED = 16;

    private final List<Bitmap> pool = new ArrayList<Bitmap>();
    /**
     * Used whenever getBitmap is given a null config; init replaces it with the pipeline's config
     * when that config is not null.
     */
    private Bitmap.Config defaultConfig = Bitmap.Config.ARGB_8888;

    public void init(ImagePipelineConfig config) {
        if (config.getBitmapConfig() != null) {
            defaultConfig = config.getBitmapConfig();
        }
    }

    public synchronized Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap.Config wanted = config != null ? config : defaultConfig;
        for (int i = pool.size() - 1; i >= 0; i--) {
            Bitmap bitmap = pool.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == wanted) {
                pool.remove(i);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, wanted);
    }

    public synchronized void release(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        // At the limit the oldest entry, at index 0, is recycled to make room, so a 17th release
        // drops the first one filed.
        if (pool.size() >= MAX_POOLED) {
            pool.remove(0).recycle();
        }
        pool.add(bitmap);
    }
}
