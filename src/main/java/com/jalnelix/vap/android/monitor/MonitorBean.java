/*
 * Builds a flat string map that describes one call for monitoring. Each setter stores its value
 * under a fixed key and returns this, so calls can be chained, and toData returns a snapshot.
 * Setting a key twice keeps the last value.
 */
package com.jalnelix.vap.android.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * One monitoring record of a call, built field by field and handed to the APM hook as a map.
 */
public class MonitorBean {

    /**
     * The keys are the setters' names; the map itself is never handed out.
     */
    private final Map<String, String> data = new HashMap<>();

    public static MonitorBean create() {
        return new MonitorBean();
    }

    /**
     * Every value is stored as text: null becomes the empty string and booleans become "true" or
     * "false"; for example, responseCode(200) stores "200".
     */
    private MonitorBean put(String key, Object value) {
        data.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public MonitorBean vapVersion(String value) {
        return put("vapVersion", value);
    }

    public MonitorBean protocolCost(String value) {
        return put("protocolCost", value);
    }

    public MonitorBean https(boolean value) {
        return put("https", value);
    }

    public MonitorBean responseSize(String value) {
        return put("responseSize", value);
    }

    public MonitorBean businessSuccess(boolean value) {
        return put("businessSuccess", value);
    }

    public MonitorBean dnsEnabled(boolean value) {
        return put("dnsEnabled", value);
    }

    public MonitorBean backupIp(boolean value) {
        return put("backupIp", value);
    }

    public MonitorBean ipStack(String value) {
        return put("ipStack", value);
    }

    public MonitorBean protocol(String value) {
        return put("protocol", value);
    }

    public MonitorBean responseCode(int value) {
        return put("responseCode", value);
    }

    public MonitorBean errorCode(int value) {
        return put("errorCode", value);
    }

    public MonitorBean errorMessage(String value) {
        return put("errorMessage", value);
    }

    public MonitorBean url(String value) {
        return put("url", value);
    }

    public MonitorBean monitorType(String value) {
        return put("monitorType", value);
    }

    public MonitorBean traceId(String value) {
        return put("traceId", value);
    }

    public MonitorBean transId(String value) {
        return put("transId", value);
    }

    public MonitorBean fail(boolean value) {
        return put("fail", value);
    }

    /**
     * Returns a copy, so later setter calls don't change a map already handed out.
     */
    public Map<String, String> toData() {
        return new HashMap<>(data);
    }
}
