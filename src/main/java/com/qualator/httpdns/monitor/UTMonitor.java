/*
 * Turns HttpDns monitoring callbacks into WDUT events. Each report method fills a HookMap with its
 * values, sets its flags on a builder and passes it to commitEvent. commitEvent stamps every event
 * with the same event id and page, so the three report kinds differ only in their args and flags.
 * Each report catches and prints its own exceptions, so a monitoring failure never reaches the DNS
 * caller.
 */
package com.qualator.httpdns.monitor;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UTEventBean;

import java.util.HashMap;

public class UTMonitor implements HttpDnsMonitor {
    @Override
    public void reportCacheHit(String host, boolean isHit, int cacheTime, String reason) {
        try {
            HookMap map = new HookMap();
            map.put("cacheHitHost", host);
            map.put("cacheHitFailReaseon", reason);
            map.put("cacheHitTime", String.valueOf(cacheTime));

            // A cache hit puts isHit in arg1 as "true" or "false", and the same value goes into
            // the success flag.
            UTEventBean.Builder utBuilder = new UTEventBean.Builder()
                    .setArg1(String.valueOf(isHit))
                    .setArgs(map);

            utBuilder.setSuccess(isHit);
            commitEvent(utBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportDnsFailure(boolean isHit, String reason, long resolveTime) {
        try {
            HookMap map = new HookMap();
            map.put("dnsFailReaseon", reason);
            map.put("dnsTime", String.valueOf(resolveTime));

            // DNS failure reports put isHit in arg2 rather than arg1, which keeps them apart from
            // cache hit reports that share the same event id.
            UTEventBean.Builder utBuilder = new UTEventBean.Builder()
                    .setArg2(String.valueOf(isHit))
                    .setArgs(map);

            utBuilder.setSuccess(isHit);
            commitEvent(utBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportServerFailCount(int maxCount) {
        try {
            HookMap map = new HookMap();
            map.put("dnsServerFailMaxCount", String.valueOf(maxCount));
            // No success flag or arg1/arg2 is set here, so only the args map carries the count.
            UTEventBean.Builder utBuilder = new UTEventBean.Builder().setArgs(map);
            commitEvent(utBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null builder is ignored. The id and page are set here last, so any id or page set on the
     * builder before this call is replaced.
     */
    public void commitEvent(UTEventBean.Builder utBuilder) {
        if (utBuilder != null) {
            utBuilder.setEventId(3109);
            utBuilder.setPage("HttpDns");
            WDUT.commitEvent(utBuilder);
        }
    }

    // Replaces ASCII commas so values do not break the comma separated report format
    private static class HookMap extends HashMap<String, String> {
        @Override
        public String put(String key, String value) {
            // Null values are stored as null. Otherwise every ASCII comma becomes a full-width
            // comma, so "a,b" is stored as "a，b". The regex "," has no special characters, so it
            // matches only literal commas.
            return super.put(key, value != null ? value.replaceAll(",", "，") : value);
        }
    }
}
