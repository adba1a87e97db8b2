/*
 * Names one order, by its string ID, whose delivery details are asked for.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class QueryOrderDeliveryInfoRequest implements Serializable{
    /**
     * 新订单ID
     */
    public String orderID;

    /**
     * Quotes orderID in the output, so a null ID prints as 'null'.
     */
    @Override
    public String toString() {
        return "QueryOrderDeliveryInfoRequest{" +
            "orderID='" + orderID + '\'' +
            '}';
    }
}
