/*
 * Holds one page of activities: a count, a hasNext flag and a list of ResActivityInfo entries.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListActivityResponse implements Serializable {
    public int count;
    public boolean hasNext;
    public List<ResActivityInfo> list;

    public static class ResActivityInfo implements Serializable {
        /**
         * Start and end times appear twice, as Long values and as date strings. The price likewise
         * comes as a Long and as a string, and every boxed field can be null.
         */
        public Long activityEndTime;
        public Integer activityNumber;
        public Long activityPrice;
        public String activityPriceYuan;
        public Long activityStartTime;
        public String endTimeDate;
        public String itemImage;
        public String itemName;
        public String shortcutLink;
        public String startTimeDate;
        public String statusName;
        public Integer statusType;
    }
}
