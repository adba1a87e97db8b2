/*
 * Single-method callback that receives the result of an asynchronous store read.
 */
package com.jalnelix.android.lib.ut.store;

/**
 * 异步存取回调器。
 */
public interface Callback<T> {

    void onResult(T result);

}
