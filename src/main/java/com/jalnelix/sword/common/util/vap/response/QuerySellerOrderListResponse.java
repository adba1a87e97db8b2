/*
 * Holds one page of seller orders with a hasNext flag. Each OrderItem has an order id, buyer name,
 * add time, image, status and status description as strings, plus an int icon status and a
 * split-delivery flag.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class QuerySellerOrderListResponse implements Serializable {
    /**
     * False unless it is set.
     */
    public boolean hasNext;
    public List<OrderItem> orderList;

    @Override
    public String toString() {
        return "QuerySellerOrderListResponse{" +
                "hasNext=" + hasNext +
                ", orderList=" + orderList +
                '}';
    }

    @Keep
    public static class OrderItem implements Serializable {
        public String addTime;
        public String buyerName;
        public int deliverIconStatus;
        public String img;
        /**
         * orderId is a String here, while QueryOrderDeliveryInfoResponse keeps its orderId as a
         * long.
         */
        public String orderId;
        public boolean showSplitDeliver;
        public String statusDesc;
        public String status;

        /**
         * Prints deliverIconStatus last, after the string fields.
         */
        @Override
        public String toString() {
            return "OrderItem{" +
                    "addTime='" + addTime + '\'' +
                    ", buyerName='" + buyerName + '\'' +
                    ", img='" + img + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", showSplitDeliver=" + showSplitDeliver +
                    ", statusDesc='" + statusDesc + '\'' +
                    ", status='" + status + '\'' +
                    ", deliverIconStatus=" + deliverIconStatus +
                    '}';
        }
    }
}
