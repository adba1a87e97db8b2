/*
 * Reference-counting holder. It hands its value to releaseValue exactly once, when the count first
 * drops to 0.
 */
package com.qualator.wdimage.imagelib.widget;

/**
 * 引用计数的持有者：创建时计数为 1，retain 加一，release 减一，减到 0 时调用 releaseValue 释放值。
 */
public abstract class CountedReference<T> {

    private T value;
    /**
     * Starts at 1 and never goes below 0. Once it reaches 0 it stays there.
     */
    private int count = 1;

    public CountedReference(T value) {
        this.value = value;
    }

    public synchronized T get() {
        return value;
    }

    public synchronized void retain() {
        // Retaining after release does nothing, so a released holder cannot be brought back.
        if (count > 0) {
            count++;
        }
    }

    /**
     * releaseValue runs outside the lock, so subclass cleanup does not run while holding this
     * object's monitor. Releases after the count reaches 0 do nothing.
     */
    public void release() {
        T toRelease = null;
        synchronized (this) {
            if (count > 0 && --count == 0) {
                toRelease = value;
                // Once released, get returns null. A null value is never passed to releaseValue.
                value = null;
            }
        }
        if (toRelease != null) {
            releaseValue(toRelease);
        }
    }

    public synchronized boolean isReleased() {
        return count == 0;
    }

    protected abstract void releaseValue(T value);
}
