/*
 * MonitorManager turns cache-hit, DNS and server-failure events into maps of strings and passes
 * them to the ApmHook of the hub that CoreDNS builds in init, under the name "httpdns". Nothing is
 * reported when the hub has no hook.
 */
package com.qualator.httpdns.core;

import com.jalnelix.android.lib.adaptee.ApmHook;

import java.util.HashMap;

/**
 * apm monitor manager
 */
public class MonitorManager {

    private static class HookMap extends HashMap<String, String> {
        @Override
        public String put(String key, String value) {
            // Every ASCII comma in a value becomes a full-width comma, and a null value becomes an
            // empty string; keys are left unchanged.
            if (value != null) {
                value = value.replaceAll(",", "，");
            }
            else {
                value = "";
            }

            return super.put(key, value);
        }
    }

    /**
     * report cache hit
     */
    public static void reportCacheHit(String host, boolean isHit, int costTimeMillis, String reason) {
        try {
            HookMap map = new HookMap();
            map.put("cacheHitHost", host);
            map.put("cacheHitFailReaseon", reason);
            map.put("cacheHitTime", String.valueOf(costTimeMillis));
            map.put("failed", String.valueOf(isHit));
            // "args1" and "args2" tell the two event kinds apart in the map; reportServerFail sets
            // no argument.
            map.put("argument", "args1");
            report(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * report dns
     */
    public static void reportDnsFail(boolean success, String reason, long costTimeMillis) {
        try {
            HookMap map = new HookMap();
            map.put("dnsFailReaseon", reason);
            map.put("dnsTime", String.valueOf(costTimeMillis));
            map.put("failed", String.valueOf(success));
            map.put("argument", "args2");
            report(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * report server fail
     */
    public static void reportServerFail(int maxFailCount) {
        try {
            HookMap map = new HookMap();
            map.put("dnsServerFailMaxCount", String.valueOf(maxFailCount));
            map.put("failed", String.valueOf(false));
            report(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * report has no try/catch, so an exception from the hook goes back to the report helpers,
     * which catch it and print it.
     */
    public static void report(HookMap map) {
        ApmHook hook = CoreDNS.getInstance().getApmHub().getApmHook();
        if (hook != null) {
            hook.report("httpdns", map);
        }
    }
}
