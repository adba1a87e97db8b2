/*
 * Carries one account id as a primitive long, which is 0 when unset.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 重置消息未读数，用于进入消息界面时清空未读消息数
 */
@Keep
@Deprecated
public class ResetMsgUnreadRequest implements Serializable {
    public long accountId;
}
