/*
 * Carries one message id as a boxed Long, which is null until set.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class DeleteNewsRequest implements Serializable {
    public Long messageId;
}
