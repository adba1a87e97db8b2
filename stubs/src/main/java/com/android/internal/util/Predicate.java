/*
 * Stand-in for the platform interface that Fresco 1.3.0 uses and that newer Android (and so
 * Robolectric's SDK 35) no longer ships.
 */
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
