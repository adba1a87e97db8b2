/*
 * Host lookup the HTTP client can use in place of system DNS. Failures surface as
 * UnknownHostException, and the last result can be read back per thread.
 */
package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names for the HTTP client; null means: use the system DNS.
 */
public interface DnsResolver {

    List<InetAddress> resolve(String hostname) throws UnknownHostException;

    /**
     * The host and addresses of this thread's last resolve, once.
     */
    Pair<String, List<InetAddress>> takeLocalResult();
}
