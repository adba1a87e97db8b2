/*
 * Adapts RetryableCallback to a plain success/failure pair. The constructor passes a null class to
 * the parent, and the two final hooks drop the VapError and forward only the data or the status.
 */
package com.qualator.network.vap.core;

import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;

/**
 * 请求结果处理类
 *
 * @param <T> 目标泛型类型
 */
public abstract class ResultCallback<T> extends RetryableCallback<T> {


    public ResultCallback() {
        super(null);
    }

    @Override
    public final void onResult(VapError error, T data) {
        onSuccess(data);
    }

    @Override
    public final void onError(VapError error, Status status) {
        onFailure(status);
    }

    /**
     * 成功回调
     */
    public abstract void onSuccess(T t);

    /**
     * 失败回调
     */
    public abstract void onFailure(Status status);

}
