/*
 * Immutable description of one tracking event, assembled through the nested Builder and read
 * through its public final fields. UserSession.commitPageEvent shows the intended flow: chain the
 * setters, attach params, then hand the builder to WDUT.commitEvent.
 */
package com.jalnelix.android.lib.ut.bean;

import java.util.HashMap;

/**
 * 说明：UT埋点事件记录。
 */

public class UtEvent {
    /**
     * 事件Id
     */
    public final int eventId;
    /**
     * 事件类别
     */
    public final String category;
    /**
     * 此条记录所属页面
     */
    public final String page;
    /**
     * 事件
     */
    public final String action;
    /**
     * 事件参数
     */
    public final String label;
    /**
     * 扩展参数
     */
    public final HashMap<String, String> params;
    //事件值
    public final String value;
    /**
     * 是否立即上报
     */
    public final boolean reportNow;


    /**
     * Fields are copied from the builder at build time, so later setter calls do not affect an
     * event already built. The params map, however, is the same object, so changes made to it
     * afterwards still show in the event.
     */
    private UtEvent(Builder builder) {
        this.eventId = builder.eventId;
        this.category = builder.category;
        this.page = builder.page;
        this.action = builder.action;
        this.label = builder.label;
        this.params = builder.params;
        this.value = builder.value;
        this.reportNow = builder.reportNow;
    }

    /**
     * Unset values default to null, eventId to 0, reportNow to false and category to "Page_UT".
     */
    public static class Builder {
        /**
         * 事件Id
         */
        private int eventId;
        /**
         * 事件类别
         */
        private String category = "Page_UT";
        /**
         * 此条记录所属页面
         */
        private String page;
        /**
         * 事件
         */
        private String action;
        /**
         * 事件参数
         */
        private String label;
        /**
         * 扩展参数
         */
        private HashMap<String, String> params;

        //事件值
        private String value;

        /**
         * Stays false unless setReportNow(true) is called.
         */
        private boolean reportNow;

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setParams(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setPage(String page) {
            this.page = page;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * Returns void unlike the other setters, so it must be a separate statement and cannot be
         * part of a chain.
         */
        public void setReportNow(boolean reportNow) {
            this.reportNow = reportNow;
        }

        /**
         * Each call creates a new UtEvent from the builder's current values, so the builder can be
         * reused.
         */
        public UtEvent build() {
            return new UtEvent(this);
        }
    }
}
