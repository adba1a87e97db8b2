/*
 * Persists each Domain as a JSON string under its host key, in a private preferences file named by
 * the CoreDNS cache namespace current at the time of the call.
 */
package com.qualator.httpdns.cache.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.qualator.httpdns.cache.DomainCache;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.model.Domain;

/**
 * Keeps resolved domains as JSON in the cache namespace's preferences file.
 */
public class SharedPreferencesCache implements DomainCache {

    private final Context context;

    public SharedPreferencesCache(Context context) {
        this.context = context;
    }

    /**
     * Looks the file up again on every call, so a namespace change in CoreDNS switches the file
     * that the next read or write uses.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(CoreDNS.getInstance().getCacheNamespace(), Context.MODE_PRIVATE);
    }

    @Override
    public Domain get(String host) {
        // A null host or an absent key gives null without parsing.
        String json = host == null ? null : prefs().getString(host, null);
        return json == null ? null : JSON.parseObject(json, Domain.class);
    }

    @Override
    public void put(Domain domain) {
        // Domains without a host are dropped silently; apply updates memory at once and writes to
        // disk later.
        if (domain != null && domain.host != null) {
            prefs().edit().putString(domain.host, JSON.toJSONString(domain)).apply();
        }
    }

    @Override
    public boolean contains(String host) {
        return host != null && prefs().contains(host);
    }

    @Override
    public void remove(String host) {
        prefs().edit().remove(host).apply();
    }

    @Override
    public void clear() {
        prefs().edit().clear().apply();
    }
}
