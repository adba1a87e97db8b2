/*
 * Derives every value from the environment number alone, except the server address, which a stored
 * host:port preference can replace; environments with no host get null URLs and an empty domain
 * list.
 */
package com.qualator.httpdns.config;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.prefs.PreferenceUtil;
import com.qualator.httpdns.env.HttpDnsEnvironment;

/**
 * Per environment (HttpDnsEnvironment): the resolver host and URL, preference file names and
 * the domains to resolve ahead. NOT_USE has no resolver and no domains, so nothing is resolved.
 * The preference "httpdns_server" (host:port) points the resolve requests at another server, e.g.
 * the stand-in gateway on this machine.
 */
public class DnsConfig {

    public static final String KEY_SERVER = "httpdns_server";

    /**
     * NOT_USE and any unknown environment fall to the default branch and get null, which makes
     * getResolveUrl return null too.
     */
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
        String host = getServerAddress(context, env);
        return host == null ? null : String.format("http://%s/dns/multi_resolve", host);
    }

    /**
     * The preference is not read when the context is null or the environment is NOT_USE; an empty
     * or absent value falls back to the environment host.
     */
    public static String getServerAddress(Context context, int env) {
        String server = context == null || env == HttpDnsEnvironment.NOT_USE ? null
                : PreferenceUtil.getString(context, KEY_SERVER, null);
        return TextUtils.isEmpty(server) ? getCompassHost(context, env) : server;
    }

    /**
     * Appends the environment number, so each environment keeps its cache and its update times in
     * separate files.
     */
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
