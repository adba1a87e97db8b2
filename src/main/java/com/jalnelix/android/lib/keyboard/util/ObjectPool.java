/*
 * Reuses instances in FIFO order. acquire takes the oldest released object, or calls create when
 * the pool is empty. release keeps an object only while fewer than maxSize are pooled.
 */
package com.jalnelix.android.lib.keyboard.util;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ObjectPool<Model> {

    private Queue<Model> pool;
    private int maxSize;

    public ObjectPool() {
        this(Integer.MAX_VALUE);
    }

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
        pool = new LinkedList<>();
    }

    public Model acquire() {
        if (pool.size() > 0) {
            return pool.remove();
        } else {
            return create();
        }
    }

    /**
     * Returns false when the pool is full, and the object is then not kept.
     */
    public boolean release(Model model) {
        if (pool.size() < maxSize) {
            pool.add(model);
            return true;
        }
        return false;
    }

    protected abstract Model create();
}
