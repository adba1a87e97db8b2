/*
 * Provides two least-recently-used caches that keep a Stamp next to each value: one keyed by
 * String in HashMaps, one keyed by int in SparseArrays. get returns a cached value and refreshes
 * its stamp. On a miss it calls the subclass's load, stores the result, then asks shouldEvict
 * repeatedly and drops the entry with the oldest stamp until the answer is no or the cache is
 * empty. Stamps come from the animation clock, which counts uptime milliseconds.
 */
package com.jalnelix.android.lib.keyboard.util;

import android.util.SparseArray;
import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches that load values on demand.  After each load, the least recently
 * used entries are evicted for as long as the subclass asks for it.
 */
public class Caches {

    /**
     * Records when one entry was last used; refresh moves the time to now.
     */
    private static class Stamp {

        public long timestamp;

        public Stamp() {
            refresh();
        }

        public void refresh() {
            timestamp = AnimationUtils.currentAnimationTimeMillis();
        }

    }

    /**
     * Cache that indexes strings.
     */
    public static abstract class StringCache<Value> {

        private Map<String, Value> values;
        private Map<String, Stamp> stamps;

        public StringCache() {
            values = new HashMap<>();
            stamps = new HashMap<>();
        }

        /**
         * Decide whether or not to evict what's already in the cache.
         */
        protected abstract boolean shouldEvict(Map<String, Value> values);

        /**
         * Load a new objects for the cache.
         */
        protected abstract Value load(String queryKey);

        public Value get(String queryKey) {
            Value value = values.get(queryKey);
            Stamp stamp = stamps.get(queryKey);
            // A null result from load is stored but never counts as a hit, so load runs again for
            // that key on each get.
            if ((value != null) && (stamp != null)) {
                stamp.refresh();
                return value;
            }
            value = load(queryKey);
            stamp = new Stamp();
            values.put(queryKey, value);
            stamps.put(queryKey, stamp);
            // The new entry is already in the maps, so shouldEvict sees a count that includes it.
            do {
                if (!shouldEvict(values)) {
                    break;
                }
                // Finds the smallest stamp: timestamp += delta sets timestamp to the stamp's value
                // whenever that value is not larger. With stamps 30, 10, 20, timestamp goes MAX,
                // 30, 10 and stays at 10, so that key is removed. On equal stamps, the key
                // iterated later wins.
                long timestamp = Long.MAX_VALUE;
                String oldestKey = null;
                for (String key : stamps.keySet()) {
                    stamp = stamps.get(key);
                    long delta = stamp.timestamp - timestamp;
                    if (delta <= 0) {
                        timestamp += delta;
                        oldestKey = key;
                    }
                }
                stamps.remove(oldestKey);
                values.remove(oldestKey);
            } while (values.size() > 0);
            return value;
        }

    }

    /**
     * Uses the same algorithm as StringCache with int keys. Stamps are scanned from the highest
     * index down, and SparseArray keeps keys ascending, so on equal stamps the smallest key is
     * evicted.
     */
    public static abstract class IntCache<Value> {

        private SparseArray<Value> values;
        private SparseArray<Stamp> stamps;

        public IntCache() {
            values = new SparseArray<>();
            stamps = new SparseArray<>();
        }

        /**
         * Decide whether or not to evict what's already in the cache.
         */
        protected abstract boolean shouldEvict(SparseArray<Value> values);

        /**
         * Load a new objects for the cache.
         */
        protected abstract Value load(int queryKey);

        public Value get(int queryKey) {
            Value value = values.get(queryKey);
            Stamp stamp = stamps.get(queryKey);
            if ((value != null) && (stamp != null)) {
                stamp.refresh();
                return value;
            }
            value = load(queryKey);
            stamp = new Stamp();
            values.put(queryKey, value);
            stamps.put(queryKey, stamp);
            do {
                if (!shouldEvict(values)) {
                    break;
                }
                long timestamp = Long.MAX_VALUE;
                int oldestKey = 0;
                for (int i = stamps.size() - 1; i >= 0; i--) {
                    stamp = stamps.valueAt(i);
                    long delta = stamp.timestamp - timestamp;
                    if (delta <= 0) {
                        timestamp += delta;
                        oldestKey = stamps.keyAt(i);
                    }
                }
                stamps.remove(oldestKey);
                values.remove(oldestKey);
            } while (values.size() > 0);
            return value;
        }

    }

}
