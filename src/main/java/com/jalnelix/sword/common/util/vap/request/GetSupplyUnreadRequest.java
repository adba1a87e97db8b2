/*
 * Sends the ad types as one string field rather than as a list.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 获取小黄条未读消息请求
 */
@Keep
public class GetSupplyUnreadRequest implements Serializable{
    public String adTypes;
}
