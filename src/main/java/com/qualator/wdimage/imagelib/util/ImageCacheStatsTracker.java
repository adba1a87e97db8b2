/*
 * Fresco cache-statistics hook. It counts hits and misses across the bitmap, encoded memory,
 * staging and disk caches, and logs a running total through ImageLogger on each event.
 */
package com.qualator.wdimage.imagelib.util;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.CountingMemoryCache;

/**
 * 统计图片各级缓存的命中和未命中次数，debug 时写日志
 */
public class ImageCacheStatsTracker implements com.facebook.imagepipeline.cache.ImageCacheStatsTracker {

    /**
     * A single pair of counters covers every cache level.
     */
    private int hits;
    private int misses;

    /**
     * synchronized so each increment and the counts it logs stay consistent when events come from
     * several threads.
     */
    private synchronized void hit(String cache) {
        hits++;
        ImageLogger.log("cache hit " + cache + " (" + hits + " hits, " + misses + " misses)");
    }

    private synchronized void miss(String cache) {
        misses++;
        ImageLogger.log("cache miss " + cache + " (" + hits + " hits, " + misses + " misses)");
    }

    /**
     * Puts are not counted.
     */
    @Override
    public void onBitmapCachePut() {
    }

    @Override
    public void onBitmapCacheHit(CacheKey cacheKey) {
        hit("bitmap");
    }

    @Override
    public void onBitmapCacheMiss() {
        miss("bitmap");
    }

    @Override
    public void onMemoryCachePut() {
    }

    @Override
    public void onMemoryCacheHit(CacheKey cacheKey) {
        hit("encoded memory");
    }

    @Override
    public void onMemoryCacheMiss() {
        miss("encoded memory");
    }

    @Override
    public void onStagingAreaHit(CacheKey cacheKey) {
        hit("staging");
    }

    @Override
    public void onStagingAreaMiss() {
        miss("staging");
    }

    @Override
    public void onDiskCacheHit() {
        hit("disk");
    }

    @Override
    public void onDiskCacheMiss() {
        miss("disk");
    }

    @Override
    public void onDiskCacheGetFail() {
        // A failed disk read counts as a miss.
        miss("disk (read failed)");
    }

    /**
     * Cache registration is ignored, so no cache sizes are tracked.
     */
    @Override
    public void registerBitmapMemoryCache(CountingMemoryCache<?, ?> countingMemoryCache) {
    }

    @Override
    public void registerEncodedMemoryCache(CountingMemoryCache<?, ?> countingMemoryCache) {
    }
}
