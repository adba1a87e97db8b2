/*
 * Registers a process-wide memory callback that clears Fresco's in-memory image caches when the
 * system is short of memory.
 */
package com.qualator.wdimage.imagelib.util;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Fresco 初始化之后的设置：内存紧张时清掉图片的内存缓存
 */
public class ImageInitializer {

    public static void init(Context context) {
        // The callback is attached to the application context, so it lasts for the whole process.
        // Each call to init adds one more callback.
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Only levels from TRIM_MEMORY_RUNNING_LOW upward clear the caches, background
                // levels such as TRIM_MEMORY_COMPLETE included. TRIM_MEMORY_RUNNING_MODERATE is
                // ignored.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    // Fresco must already be initialised when this fires, because getImagePipeline
                    // depends on it.
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        });
    }
}
