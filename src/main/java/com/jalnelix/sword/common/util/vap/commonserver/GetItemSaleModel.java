/*
 * Holds sale timing and limits as strings: begin, end and current time, the time left before begin
 * and end, a limit count and a status. Only getLimitCount changes what it returns; every other
 * accessor reads or assigns its field directly.
 */
package com.jalnelix.sword.common.util.vap.commonserver;

import android.text.TextUtils;

import java.io.Serializable;

public class GetItemSaleModel implements Serializable {
    public String beginTime;

    public String beginTimeLeft;

    public String currentTime;

    public String endTime;

    public String endTimeLeft;

    public String limitCount;

    public String saleStatus;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getBeginTimeLeft() {
        return beginTimeLeft;
    }

    public void setBeginTimeLeft(String beginTimeLeft) {
        this.beginTimeLeft = beginTimeLeft;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeLeft() {
        return endTimeLeft;
    }

    public void setEndTimeLeft(String endTimeLeft) {
        this.endTimeLeft = endTimeLeft;
    }

    /**
     * Maps "9999" to an empty string and returns anything else unchanged: "9999" gives "", "5"
     * gives "5", and null gives null because TextUtils.isEmpty treats null as empty and skips the
     * compare. The public field keeps the raw value, so reading limitCount directly bypasses this
     * mapping.
     */
    public String getLimitCount() {
        if (!TextUtils.isEmpty(limitCount) && limitCount.equals("9999")) {
            return "";
        }
        return limitCount;
    }

    public void setLimitCount(String limitCount) {
        this.limitCount = limitCount;
    }

    public String getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(String saleStatus) {
        this.saleStatus = saleStatus;
    }
}
