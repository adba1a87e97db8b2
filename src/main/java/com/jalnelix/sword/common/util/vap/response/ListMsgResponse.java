/*
 * Holds one page of messages with a total and a pageTotal. Each MsgItem carries text plus images,
 * links and titles as lists, and optional diary and item references held as boxed values.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListMsgResponse implements Serializable {
    public List<MsgItem> list;
    public int pageTotal;
    public int total;

    @Override
    public String toString() {
        // Prints total, pageTotal and the list. MsgItem has no toString, so each element prints as
        // its class name and hash.
        return "ListMsgResponse:{accountId:" + total
                + ",pageTotal:" + pageTotal + ",list:" + list + "}";
    }

    public static class MsgItem implements Serializable {
        public long accountId;
        public String additionContent;
        public int additionType;
        /**
         * Boxed fields here, such as buttonStatus, diaryID and itemPrice, can be null, unlike the
         * primitive ids and times.
         */
        public Integer buttonStatus;
        public Long diaryID;
        public String diaryImg;
        public String diaryTitle;
        public long gmtCreated;
        public long gmtModified;
        public Long id;
        public List<String> imgs;
        public int isTop;
        public Long itemID;
        public String itemImg;
        public Double itemPrice;
        public Double itemProfit;
        public String itemTitle;
        public String itemVID;
        public List<String> links;
        public String logo;
        public String name;
        public Long newDiaryID;
        public String shareLink;
        public String statusReason;
        public String text;
        public List<String> titles;
    }
}
