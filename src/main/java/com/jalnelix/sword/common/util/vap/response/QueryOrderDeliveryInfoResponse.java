/*
 * Holds the delivery details of one order: buyer name, phone and address, order id and URL, a
 * delivery count, two split-delivery flags, a tip and a list of packages. Each PackageListBean
 * holds a company name, a number, a first item name, a last-context text, a total item quantity
 * and an int type.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class QueryOrderDeliveryInfoResponse implements Serializable {
    public String address;
    public String buyerName;
    public String buyerPhone;
    /**
     * A primitive, so it reads 0 when it is not set.
     */
    public int deliverTimes;
    public long orderId;
    public String orderUrl;
    public List<PackageListBean> packageList;
    public boolean showPartDeliver;
    public boolean splitDeliver;
    public String tip;

    /**
     * Prints every field, including each package through its own toString. The output order
     * differs from the declaration order.
     */
    @Override
    public String toString() {
        return "QueryOrderDeliveryInfoResponse{" +
                "buyerName='" + buyerName + '\'' +
                ", buyerPhone='" + buyerPhone + '\'' +
                ", address='" + address + '\'' +
                ", deliverTimes=" + deliverTimes +
                ", orderId=" + orderId +
                ", orderUrl='" + orderUrl + '\'' +
                ", splitDeliver=" + splitDeliver +
                ", showPartDeliver=" + showPartDeliver +
                ", tip=" + tip +
                ", packageList=" + packageList +
                '}';
    }

    @Keep
    public static class PackageListBean implements Serializable {
        public String expressCompany;
        public String expressNo;
        public String firstItemName;
        public String lastContext;
        /**
         * Stored as given; nothing here computes it from the items.
         */
        public int totalItemQuantity;
        public int expressType;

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
