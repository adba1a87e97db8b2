/*
 * Plain data object that fastjson fills from resolver answers and from the preferences cache;
 * DefaultResolver sets lastTime after parsing.
 */
package com.qualator.httpdns.model;

import java.util.Arrays;

/**
 * A resolved domain: its addresses, their time to live (seconds) and when they were fetched
 * (seconds since the epoch).
 */
public class Domain {
    public String host;
    public Ip[] ips;
    public long ttl;
    public long lastTime;

    @Override
    public String toString() {
        return "Domain{host='" + host + "', ips=" + Arrays.toString(ips) + ", ttl=" + ttl + ", lastTime=" + lastTime + '}';
    }
}
