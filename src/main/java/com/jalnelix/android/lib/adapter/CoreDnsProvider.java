/*
 * Adapts the CoreDNS HTTP DNS client to HttpDnsResolver.DnsProvider. lookup reads the domain
 * record for a hostname and returns those of its address strings that pass a loose IP-shape check.
 * isEnabled forwards the client's HTTP DNS switch. Every failure becomes null or false instead of
 * an exception.
 */
package com.jalnelix.android.lib.adapter;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class CoreDnsProvider implements HttpDnsResolver.DnsProvider {


    // Checks shape only, not ranges. "999.1" passes, and so does any string with a colon that
    // holds nothing but hex digits, colons and dots, with only hex digits before the first colon.
    private static boolean isIpAddress(String ip) {
        return ip != null && ip.length() != 0 && ipPattern.matcher(ip).matches();
    }

    private static final Pattern ipPattern = Pattern.compile
            ("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");


    // Returns null when there is no record, no addresses, no entry passing the check, or anything
    // throws. Entries that fail the check are dropped silently, so a record with one bad entry
    // still returns the others.
    @Override
    public List<String> lookup(String hostname) {
        try {
            Domain domain = CoreDNS.getInstance().getDomain(hostname);
            if (domain == null) {
                return null;
            }
            Ip[] ipArray = domain.ips;
            if (ipArray == null || ipArray.length <= 0) {
                return null;
            }
            List<Ip> ips = Arrays.asList(ipArray);
            if (ips == null || ips.size() <= 0) {
                return null;
            }
            //获取ip地址
            List<String> list = new ArrayList<>();
            for (Ip ip : ips) {
                String ipStr = ip.ip;
                if (isIpAddress(ipStr)) {
                    list.add(ipStr);
                }
            }
            return list.size() == 0 ? null : list;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    // A throw from CoreDNS is printed and reported as disabled.
    @Override
    public boolean isEnabled() {
        boolean isHttpDnsEnabled = false;
        try {
            isHttpDnsEnabled = CoreDNS.getInstance().isHttpDnsEnabled();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isHttpDnsEnabled;
    }
}
