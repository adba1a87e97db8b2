/*
 * Contract for storing resolved domains keyed by host; SharedPreferencesCache implements it on
 * preferences files.
 */
package com.qualator.httpdns.cache;

import com.qualator.httpdns.model.Domain;

/**
 * Resolved domains by host.
 */
public interface DomainCache {

    Domain get(String host);

    void put(Domain domain);

    boolean contains(String host);

    void remove(String host);

    void clear();
}
