/*
 * Returns one page of the seller's orders, and hasNext tells whether another page exists after it.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class QuerySellerOrderListResponse implements Serializable {
    /**
     * 是否还有下一页
     */
    public boolean hasNext;
    /**
     *订单信息
     */
    public List<OrderItem> orderList;

    /**
     * Prints hasNext and the order list, each order through OrderItem.toString.
     */
    @Override
    public String toString() {
        return "QuerySellerOrderListResponse{" +
                "hasNext=" + hasNext +
                ", orderList=" + orderList +
                '}';
    }

    /**
     * One order row: a date as a string, buyer, image, status text and two split-delivery markers,
     * one a boolean and one an int.
     */
    @Keep
    public static class OrderItem implements Serializable {
        /**
         * 订单添加时间
         */
        public String addTime;
        /**
         * 买家姓名
         */
        public String buyerName;
        /**
         * 商品图片
         */
        public String img;
        /**
         * 订单号
         */
        public String orderId;
        /**
         * 一单多发标识
         */
        public boolean showSplitDeliver;
        /**
         * 物流状态
         */
        public String statusDesc;
        /**
         * 拆包发货标识
         */
        public int deliverIconStatus;

        /**
         * Quotes the five string fields; showSplitDeliver and deliverIconStatus print unquoted.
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
                    ", deliverIconStatus=" + deliverIconStatus +
                    '}';
        }
    }
}
