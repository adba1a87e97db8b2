/*
 * Per-event sampling entry whose three public ints start at 0 until filled.
 */
package com.jalnelix.android.lib.ut.bean.config;

/**
 * Percent of an event's records that are kept, for successful and failed ones.
 */
public class Sampling {
    public int eventid;
    public int rateOfSuccess;
    public int rateOfFailed;
}
