package com.jalnelix.sword.common.util.vap;

import android.text.TextUtils;

import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.RetryableCallback;

/**
 * Base for all callbacks declared in SwordVapApi. It never handles an invalid token, routes every result
 * to onSuccess and passes failures through a status that always carries a description.
 */
public abstract class VapCallback<T> extends RetryableCallback<T> {

    public VapCallback() {
        // Passes null to the RetryableCallback constructor because this class never retries.
        super(null);
    }

    @Override
    public boolean onTokenInvalid(VapError error, Status status) {
        return false;
    }

    @Override
    public final void onResult(VapError vapError, T result) {
        // The error argument is ignored here, so onSuccess receives the result even when a
        // non-null error accompanies it.
        onSuccess(result);
    }

    @Override
    public final void onError(VapError vapError, Status status) {
        // Runs before setStatus so the error object and onFailure share the same non-null status
        // with its filled-in description.
        status = normalizeStatus(status);
        if (vapError != null) {
            vapError.setStatus(status);
        }
        onFailure(status, vapError);
    }

    // Fills in a user-facing description when the server sent none
    private Status normalizeStatus(Status status) {
        if (status == null) {
            // A missing status becomes code -1 with the generic message, so onFailure never sees
            // null.
            status = new Status(-1, "系统开小差", "系统开小差");
        } else if (TextUtils.isEmpty(status.getDescription())) {
            // Known codes get specific texts: -100000 gets the network message and 2 gets the
            // expired-login message. Any other code with an empty description gets the generic
            // message.
            if (status.getCode() == -100000) {
                status.setDescription("网络不太顺畅");
            } else if (status.getCode() == 2) {
                status.setDescription("用户信息已过期，请重新登录");
            } else if (TextUtils.isEmpty(status.getDescription())) {
                status.setDescription("系统开小差");
            }
        }
        return status;
    }

    public abstract void onSuccess(T object);

    public abstract void onFailure(Status status, VapError vapError);
}
