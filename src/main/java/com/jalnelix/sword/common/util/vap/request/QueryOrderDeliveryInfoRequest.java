/*
 * Carries one order id string. The explicit empty constructor allows building the object before
 * orderID is set, and toString prints that id in quotes.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * @describe 查询订单的配送信息请求数据
 */
@Keep
public class QueryOrderDeliveryInfoRequest implements Serializable {

    public String orderID;

    public QueryOrderDeliveryInfoRequest() {
    }

    @Override
    public String toString() {
        return "QueryOrderDeliveryInfoRequest{" +
                "orderID='" + orderID + '\'' +
                '}';
    }
}
