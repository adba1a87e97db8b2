/*
 * Holds one page of seckill entries with a count, a hasNext flag and a list of ResSeckillInfo.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListSecKillResponse implements Serializable {
    public int count;
    public boolean hasNext;
    public List<ResSeckillInfo> list;

    @Keep
    public static class ResSeckillInfo implements Serializable {
        /**
         * Times and the item price each come as a Long and as a string, and boxed fields can be
         * null.
         */
        public Long endTime;
        public String endTimeDate;
        public String itemImage;
        public Long itemPrice;
        public String itemPriceYuan;
        public String itemTitle;
        public String shortcutLink;
        public Long startTime;
        public String startTimeDate;
        public String statusName;
        public Integer statusType;
    }
}
