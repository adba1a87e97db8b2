package com.qualator.httpdns.config;

import android.content.Context;

import com.qualator.httpdns.env.HttpDnsEnvironment;

/**
 * Per environment (HttpDnsEnvironment): the resolver host and URL, preference file names and
 * the domains to resolve ahead. NOT_USE has no resolver and no domains, so nothing is resolved.
 */
public class DnsConfig {

    public static String getCompassHost(Context context, int env) {
        switch (env) {
            case HttpDnsEnvironment.DAILY:
                return "resolver-dev.example";
            case HttpDnsEnvironment.PRE:
                return "resolver-staging.example";
            case HttpDnsEnvironment.ONLINE:
                return "resolver.example";
            default:
                return null;
        }
    }

    public static String getResolveUrl(Context context, int env) {
        String host = getCompassHost(context, env);
        return host == null ? null : String.format("http://%s/dns/multi_resolve", host);
    }

    public static String getServerAddress(Context context, int env) {
        return getCompassHost(context, env);
    }

    public static String getCacheNamespace(Context context, int env) {
        return "httpdns_cache_" + env;
    }

    public static String getUpdateTimeNamespace(Context context, int env) {
        return "httpdns_time_" + env;
    }

    public static String[] getDomains(Context context, int env) {
        if (env == HttpDnsEnvironment.NOT_USE) {
            return new String[0];
        }
        return new String[]{"vap.gw.example"};
    }
}
