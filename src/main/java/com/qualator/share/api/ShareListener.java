/*
 * Callback set for share results. Four methods carry QQ-specific responses or errors of type d,
 * and five cover the general lifecycle: start, success, failure, cancel and dismissal.
 */
package com.qualator.share.api;

import com.tencent.tauth.d;

/**
 * Results of a share, as the channels report them.
 */
public interface ShareListener {

    void onQQError(d error);

    void onQQComplete(Object response);

    void onQQShareError(d error);

    void onQQShareComplete(Object response);

    void onStart();

    void onSuccess();

    void onDismiss();

    void onFailure();

    void onCancel();
}
