/*
 * OkHttp DNS hook that prefers the resolver set on VapCore's adaptee. It falls back to system DNS
 * when there is no resolver or the resolver returns null or an empty list. A null hostname throws
 * UnknownHostException.
 */
package com.qualator.network.vap.core;

import com.jalnelix.android.lib.adaptee.DnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class VapDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) throw new UnknownHostException();
        final DnsResolver dnsResolver = VapCore.getInstance().getAdaptee().getDnsResolver();
        if (dnsResolver != null) {
            List<InetAddress> inetAddressList = dnsResolver.resolve(hostname);
            if (inetAddressList != null && inetAddressList.size() > 0) {
                return inetAddressList;
            }
        }
        return SYSTEM.lookup(hostname);
    }
}
