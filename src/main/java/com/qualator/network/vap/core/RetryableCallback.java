/*
 * Turns runtime responses into callbacks on the main thread and routes login-related failures. The
 * runtime calls onSuccess or onFailure, which go through handleSuccess or handleError and then
 * post onResult or onError through ThreadUtils.runOnMainThread. When retryEnabled is false, code 2
 * with subCode 31 is parked in RetryQueue together with this callback. Code 2 with another
 * subCode, or code 21003 or 21004, calls RetryQueue.logout and then posts both the token-invalid
 * hook and onError. retryRequest re-sends the request stored on an error and routes its outcome
 * the same way, except that it never queues it again.
 */
package com.qualator.network.vap.core;

import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.VapRuntime;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.vap.android.http.PreparedRequest;
import com.qualator.network.vap.core.configuration.RetryQueue;
import com.qualator.network.vap.util.ThreadUtils;

import java.lang.reflect.Type;

public abstract class RetryableCallback<T> extends ResponseCallback<T> {
    /**
     * When true, handleError skips the RetryQueue and logout routing and posts every failure
     * straight to onError.
     */
    private boolean retryEnabled = false;

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public RetryableCallback(Class<T> clazz) {
        super(clazz);
    }

    /**
     * 请求响应回调
     *
     * @param error  异常情况反馈
     * @param result 返回的结果对象
     */
    public abstract void onResult(VapError error, T result);

    /**
     * 请求失败回调
     *
     * @param error  失败信息
     * @param status 详细状态描述
     */
    public abstract void onError(VapError error, Status status);

    /**
     * token失效回调
     *
     * @param error  失败信息
     * @param status 详细状态描述
     */
    public boolean onTokenInvalid(VapError error, Status status) {
        // Default leaves the error unhandled; postTokenInvalid ignores the return value anyway.
        return false;
    }

    @Override
    final public void onSuccess(final VapError error, T result) {
        handleSuccess(error, result);
    }

    @Override
    public final void onFailure(final VapError error, final Status status) {

        // The status is stored on a non-null error before routing; a null error still reaches
        // handleError unchanged.
        if (error != null) {
            error.setStatus(status);
        }

        handleError(error, status);
    }

    /**
     * Runs onTokenInvalid asynchronously and always returns false, so the error callback is always
     * posted as well.
     */
    public final boolean postTokenInvalid(final VapError error, final Status status) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onTokenInvalid(error, status);
            }
        });
        return false;
    }

    public final void postSuccess(final VapError error, final T result) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onResult(error, result);
            }
        });
    }

    public final void postError(final VapError error, final Status status) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onError(error, status);
            }
        });
    }


    /**
     * Copies the request held by error through VapRuntime.copyRequest with the config's common
     * params, makes a new call and enqueues it. The new ResponseCallback gets this callback's
     * class, type token, type reference and type, so parsing matches the original request. Results
     * are posted through this instance's postSuccess and postError. If any step throws, including
     * getConfig returning null before VapCore.init, the catch posts a status with code -140000 to
     * onError.
     */
    public final void retryRequest(final VapError error, final Status status) {


        PreparedRequest resultHolder = error.getRequest();


        try {


            //生成新的结果容器
            PreparedRequest retryHolder = VapRuntime.copyRequest(resultHolder, VapCore.getInstance().
                    getConfig().getCommonParams().intercept(null));
            //产生重试实体
            VapError retryError = VapRuntime.getCallFactory().newCall(retryHolder);
            // The new error keeps a link to the copied request, so a failure of this retry can be
            // retried again from it.
            retryError.setRequest(retryHolder);

            // When no explicit type was set, the generic type is resolved from this subclass.
            Type type = getType();
            if (type == null) {
                type = VapRuntime.resolveType(this);
            }

            ResponseCallback<T> callback = new ResponseCallback<T>(
                    getClazz(),
                    getTypeToken(),
                    getTypeReference(),
                    type
            ) {
                @Override
                public void onSuccess(final VapError error, T data) {
                    postSuccess(error, data);
                }

                @Override
                public void onFailure(final VapError error, final Status status) {

                    // Same routing as handleError, except that code 2 with subCode 31 falls to the
                    // plain error branch, so a retried request is not queued a second time.
                    if (status.getCode() == 2 && status.getSubCode() != 31) {
                        RetryQueue.logout();
                        boolean override = postTokenInvalid(error, status);
                        if (!override) {
                            postError(error, status);
                        }
                    } else if (status.getCode() == 21003 || status.getCode() == 21004) {
                        RetryQueue.logout();
                        boolean override = postTokenInvalid(error, status);
                        if (!override) {
                            postError(error, status);
                        }
                    } else {
                        postError(error, status);
                    }

                }


            };
            VapRuntime.enqueue(retryError, callback);
        } catch (Exception e) {
            // Nothing is enqueued on this path, so the -140000 status posted below is the only
            // result the caller gets.
            e.printStackTrace();
            Status unknownStatus = new Status();
            unknownStatus.setCode(-140000);
            unknownStatus.setMessage(String.format("retry request error %s", e.getMessage()));
            postError(error, unknownStatus);
        }

    }


    public final void handleSuccess(VapError error, T result) {
        if (retryEnabled) {
            postSuccess(error, result);
        } else {
            postSuccess(error, result);
        }
    }

    /**
     * Example with retryEnabled false: code 2 and subCode 31 hands the error to
     * RetryQueue.addNeedRetry and nothing is posted yet. Code 21003 logs out, posts
     * onTokenInvalid, then posts onError.
     */
    private void handleError(VapError error, Status status) {

        if (retryEnabled) {
            postError(error, status);
        } else {
            if (status.getCode() == 2) {
                if (status.getSubCode() == 31) {
                    // RetryQueue now holds this callback; no callback fires at this point.
                    RetryQueue.addNeedRetry(error, this);

                } else {
                    RetryQueue.logout();
                    boolean override = postTokenInvalid(error, status);
                    if (!override) {
                        postError(error, status);
                    }
                }
            } else if (status.getCode() == 21003 || status.getCode() == 21004) {
                RetryQueue.logout();
                boolean override = postTokenInvalid(error, status);
                if (!override) {
                    postError(error, status);
                }
            } else {
                postError(error, status);
            }
        }

    }

}
