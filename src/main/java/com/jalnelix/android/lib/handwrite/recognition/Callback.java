/*
 * Reports one recognition attempt, with its result typed as T, to the caller.
 */
package com.jalnelix.android.lib.handwrite.recognition;

/**
 * onStart and onFinish frame every attempt; onSuccess also receives null when recognition threw.
 */
public interface Callback<T> {
    void onStart();

    void onSuccess(T result);

    void onFinish();
}
