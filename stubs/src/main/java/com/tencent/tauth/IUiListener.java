/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth), which is not served: only the members the
 * app calls. See Tencent.
 */
package com.tencent.tauth;

public interface IUiListener extends b {
    void onComplete(Object response);

    void onError(UiError error);

    /** the shortened form's errors are UiErrors */
    default void onError(d error) {
        onError((UiError) error);
    }

    void onCancel();
}
