/*
 * Holds one page of coupons: a count, a hasNext flag and a list of CouponItem. Each coupon carries
 * ids, stock figures, times as strings, amounts both as ints and as doubles, and display fields.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class GetFullMergeValidCouponListResponse implements Serializable {
    public int count;
    public List<CouponItem> couponExtendList;
    public boolean hasNext;

    /**
     * Prints count and the list. CouponItem has no toString of its own, so each element prints as
     * its class name and hash.
     */
    public String toString() {
        return "GetFullMergeValidCouponListResponse{count=" + this.count + ", couponExtendList=" + this.couponExtendList + '}';
    }

    /**
     * startTime, endTime, gmtCreated and gmtModified are kept as strings and are not parsed here.
     */
    @Keep
    public static class CouponItem implements Serializable {
        public int bizType;
        public int buyerLimit;
        public String description;
        public String endTime;
        public String features;
        public String fetchUrl;
        public int flag;
        public boolean fromSupply;
        public double fullInYuan;
        public String gmtCreated;
        public String gmtModified;
        public int id;
        public int initStock;
        public int leastCost;
        public int participateId;
        public int participateType;
        public int reduce;
        public double reduceInYuan;
        public String rule;
        public String sharePictUrl;
        public int shopId;
        public int showFlag;
        public boolean start;
        public String startTime;
        public int status;
        public int stock;
        public String title;
    }
}
