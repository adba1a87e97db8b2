/*
 * Thread-safe wrapper over a TreeMap: every method locks this instance, keys stay in natural
 * string order, and get returns null for an absent key.
 */
package com.jalnelix.android.lib.ut.util;

import java.util.TreeMap;

/**
 * Device values by name, kept in name order; shared between the threads that fill and read it.
 */
public class SortedStringMap {
    private final TreeMap<String, String> values = new TreeMap<>();

    public synchronized boolean isEmpty() {
        return values.isEmpty();
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }
}
