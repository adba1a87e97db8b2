package com.qualator.network.vap.httpdns;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;
import com.qualator.network.vap.core.configuration.dns.DnsResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Adapts CoreDNS to the DnsResolver interface. resolve reads the Domain for a host and keeps only
 * entries that look like IP literals. isEnabled just forwards to CoreDNS.
 */
public class WDHttpDns implements DnsResolver {
    // Matches IPv6 or dotted numeric IPv4 literals
    private static final Pattern ipPattern =
            Pattern.compile(
                    "([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
    public boolean isIpAddress(String input) {
        return ipPattern.matcher(input).matches();
    }
    @Override
    public List<String> resolve(String host) {
        Domain domain = CoreDNS.getInstance().getDomain(host);
        if (domain != null && domain.ips != null) {
            List<String> ipList = new ArrayList<>();
            String ip;
            for (Ip ipBean : domain.ips) {
                ip = ipBean.ip;
                if (isIpAddress(ip)) {
                    ipList.add(ip);
                }
            }
            // An empty result returns null, the same as a missing domain or a null ips list, so
            // callers see one result for every miss.
            if (ipList.size() == 0) {
                return null;
            }
            return ipList;
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        return CoreDNS.getInstance().isEnabled();
    }
}
