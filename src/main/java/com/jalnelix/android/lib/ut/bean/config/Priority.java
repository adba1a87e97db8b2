/*
 * Pairs an event id with an int p; both are public and start at 0.
 */
package com.jalnelix.android.lib.ut.bean.config;

public class Priority {
    public int eventid;
    public int p;
}
