/*
 * Carries one accountId, a primitive long, so unset means 0.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ResetMsgUnreadRequest implements Serializable{
    public long accountId;
}
