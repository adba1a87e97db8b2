/*
 * Carries a single comma-separated adTypes string, so several codes go in one value, for example
 * 0x400,0x20.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class GetUnreadMsgRequest implements Serializable{

    /**
     *  分类型订单数量，支持传多个值，用逗号隔开。
     *      0,全部订单
     *      0x400,全部待发货订单
     *      0x20,有关注内容的待发货订单
     *      0x100,有带货通内容的待发货订单
     */
    public String adTypes;
}
