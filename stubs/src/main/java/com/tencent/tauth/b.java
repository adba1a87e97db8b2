/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth), which is not served: IUiListener by its
 * shortened name, as share code implements it.
 */
package com.tencent.tauth;

public interface b {
    void onComplete(Object response);

    void onError(d error);

    void onCancel();
}
