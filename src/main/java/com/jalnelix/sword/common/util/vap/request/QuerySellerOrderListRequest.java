/*
 * Filters seller orders by orderType, a plain string, so nothing limits it to the four constants
 * declared here. pageNum starts at 0 and pageSize at 10 unless set.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class QuerySellerOrderListRequest implements Serializable {

    /**
     * 未支付
     */
    public static final String ORDER_TYPE_UNPAY = "unpay";
    /**
     * 未发货
     */
    public static final String ORDER_TYPE_UNSHIP = "unship";
    /**
     * 已发货
     */
    public static final String ORDER_TYPE_SHIPED = "shiped";
    /**
     * 申请退款
     */
    public static final String ORDER_TYPE_REFUNDING = "refunding";

    /**
     * 查询条件：未支付，未发货，已发货
     */
    public String orderType;

    public int pageNum;
    public int pageSize = 10;

    @Override
    public String toString() {
        // The output text begins with the label QueryOrderDeliveryInfoRequest, followed by
        // orderType, pageNum and pageSize.
        return "QueryOrderDeliveryInfoRequest{" +
                "orderType='" + orderType + '\'' +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }
}
