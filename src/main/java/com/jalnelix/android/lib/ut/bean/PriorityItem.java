/*
 * Wraps a Comparable value so that queued items order exactly as their data does; compareTo only
 * delegates, so a null data in this item throws NullPointerException.
 */
package com.jalnelix.android.lib.ut.bean;

/**
 * A queued record, ordered as its data orders itself.
 */
public class PriorityItem<T extends Comparable> implements Comparable<PriorityItem<T>> {
    private final T data;

    public PriorityItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public int compareTo(PriorityItem<T> another) {
        return data.compareTo(another.data);
    }
}
