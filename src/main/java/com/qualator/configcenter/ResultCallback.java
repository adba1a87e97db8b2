/*
 * Receives the asynchronous result of a config read.
 */
package com.qualator.configcenter;

public interface ResultCallback<T> {
    void onResult(T result);
}
