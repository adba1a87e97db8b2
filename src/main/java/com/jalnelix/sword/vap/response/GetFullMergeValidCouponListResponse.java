/*
 * Holds one page of coupons: a total count, the coupon list and a flag for whether a further page
 * exists.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class GetFullMergeValidCouponListResponse implements Serializable {

    public int count;
    public List<CouponItem> couponExtendList;
    /**
     * True when another page of coupons can be requested.
     */
    public boolean hasNext;

    /**
     * One coupon; money comes in two units, with reduce and leastCost as int fen and reduceInYuan
     * and fullInYuan as double yuan, where 100 fen make one yuan.
     */
    @Keep
    public static class CouponItem implements Serializable {
        public int id;
        public int shopId;
        /**
         * 单位是：分
         */
        public int reduce;

        /**
         * 单位是：分
         */
        public int leastCost;

        /**
         * 该字段指该优惠券的属性，例如全店或者分享优惠券
         * {activity:xxx}
         */
        public String features;
        public String title;
        /**
         * 生效状态，-1: 过期, 0: 未被商家激活, 1: 生效中
         */
        public int status;
        public String gmtCreated;
        public int participateId;
        public String gmtModified;
        public String description;
        public String rule;
        public int bizType;
        public int participateType;
        /**
         * 领券的 h5 地址
         */
        public String fetchUrl;
        public String startTime;
        public String endTime;
        public int buyerLimit;
        public int flag;
        public boolean start;
        /**
         * 单位是：元
         */
        public double reduceInYuan;

        /**
         * 单位是：元
         */
        public double fullInYuan;
        /**
         * 优惠券库存
         */
        public int stock;
        /**
         * 优惠券初始库存
         */
        public int initStock;
        /**
         * 分享图片的 URL
         */
        public String sharePictUrl;
        public int showFlag;
        public boolean fromSupply;
    }

    /**
     * Prints only count and the coupon list; hasNext is left out, and each CouponItem prints in
     * the default Object form of class name and hash because it has no toString of its own.
     */
    @Override
    public String toString() {
        return "GetFullMergeValidCouponListResponse{"
            + "count="
            + count
            + ", couponExtendList="
            + couponExtendList
            + '}';
    }
}
