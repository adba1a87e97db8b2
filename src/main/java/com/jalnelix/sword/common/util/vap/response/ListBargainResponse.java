/*
 * Holds one page of bargain entries with a count, a hasNext flag and a list of ResBargainInfo.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListBargainResponse implements Serializable {
    public int count;
    public boolean hasNext;
    public List<ResBargainInfo> list;

    public static class ResBargainInfo implements Serializable {
        /**
         * Times come both as Longs and as date strings, and reservePrice as a Long and as a
         * string. Boxed fields can be null.
         */
        public Long endTime;
        public String endTimeDate;
        public String itemDescribe;
        public String itemImage;
        public String itemName;
        public Integer memberLimit;
        public Long reservePrice;
        public String reservePriceYuan;
        public String shortcutLink;
        public Long startTime;
        public String startTimeDate;
        public String statusName;
        public Integer statusType;
    }
}
