/*
 * Pages through messages filtered by a comma-separated adTypes string.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ListMsgRequest implements Serializable {
    /**
     * There is no default here, so an unset page number stays 0.
     */
    public int pageNum;
    /**
     * Also stays 0 unless the caller sets it.
     */
    public int pageSize;
    /**
     *  分类型订单数量，支持传多个值，用逗号隔开。
     *      0,全部订单
     *      0x400,全部待发货订单
     *      0x20,有关注内容的待发货订单
     *      0x100,有带货通内容的待发货订单
     */
    public String adTypes;
}
