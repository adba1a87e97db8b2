/*
 * Callback contract for LoginTask.execute: a failure carries a Status, and a success carries a
 * result whose type depends on the task.
 */
package com.jalnelix.login.net.callback;

import com.jalnelix.vap.android.Status;

public interface TaskCallback {
    void onFailure(Status status);

    void onSuccess(Object result);
}
