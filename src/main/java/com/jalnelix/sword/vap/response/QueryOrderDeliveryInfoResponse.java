/*
 * Describes an order's delivery state: buyer contact, order page link, how many parcels have been
 * shipped, whether split delivery is allowed, and one entry per parcel; orderId arrives as a long.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class QueryOrderDeliveryInfoResponse implements Serializable{
    /**
     * 买家名称
     */
    public String buyerName;
    /**
     * 买家电话
     */
    public String buyerPhone;
    /**
     * 已发货物流个数
     */
    public int deliverTimes;
    /**
     * 新订单ID
     */
    public long orderId;
    /**
     * 商铺订单详情页面地址
     */
    public String orderUrl;
    /**
     * 是否支持拆单发货
     */
    public boolean splitDeliver;
    /**
     * 是否展示部分状态
     */
    public boolean showPartDeliver;

    /**
     * One PackageListBean per parcel, each with carrier, tracking number, first item name, latest
     * tracking text and an expressType code.
     */
    public List<PackageListBean> packageList;

    /**
     * Prints every field and expands packageList through PackageListBean.toString; buyerName,
     * buyerPhone and orderUrl are quoted.
     */
    @Override
    public String toString() {
        return "QueryOrderDeliveryInfoResponse{" +
                "buyerName='" + buyerName + '\'' +
                ", buyerPhone='" + buyerPhone + '\'' +
                ", deliverTimes=" + deliverTimes +
                ", orderId=" + orderId +
                ", orderUrl='" + orderUrl + '\'' +
                ", splitDeliver=" + splitDeliver +
                ", showPartDeliver=" + showPartDeliver +
                ", packageList=" + packageList +
                '}';
    }

    /**
     * One parcel; expressType holds a code from 0 to 7, for example 3 for signed, and
     * totalItemQuantity counts the goods in it.
     */
    @Keep
    public static class PackageListBean implements Serializable {

        /**
         * 物流商名称
         */
        public String expressCompany;
        /**
         * 物流单号
         */
        public String expressNo;
        /**
         * 物流中的第一件商品
         */
        public String firstItemName;
        /**
         * 物流最后一条信息
         */
        public String lastContext;
        /**
         * 物流单包含的商品总数
         */
        public int totalItemQuantity;
        /**
         * 物流单状态：
         *  0 快递中
         *  1 已揽件
         *  2 疑难件
         *  3 已签收
         *  4 已退签
         *  5 派件中
         *  6 退回中
         *  7 转单中
         */
        public int expressType;

        /**
         * Quotes the four strings; the two ints print as plain numbers.
         */
        @Override
        public String toString() {
            return "PackageListBean{" +
                    "expressCompany='" + expressCompany + '\'' +
                    ", expressNo='" + expressNo + '\'' +
                    ", firstItemName='" + firstItemName + '\'' +
                    ", lastContext='" + lastContext + '\'' +
                    ", totalItemQuantity=" + totalItemQuantity +
                    ", expressType=" + expressType +
                    '}';
        }
    }
}
