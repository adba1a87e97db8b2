/*
 * Single-method contract that DefaultResolver implements over HTTP.
 */
package com.qualator.httpdns.resolver;

import com.qualator.httpdns.model.Domain;

import java.util.List;

/**
 * Resolves a comma-separated list of hosts; null on failure.
 */
public interface Resolver {

    List<Domain> resolve(String hosts);
}
