/*
 * Resolves hosts over HTTP: picks a URL from CoreDNS, sends the host list as the domains
 * parameter, parses the dns array into Domain objects, stamps them with the fetch time and reports
 * each outcome to MonitorManager.
 */
package com.qualator.httpdns.resolver.impl;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.core.MonitorManager;
import com.qualator.httpdns.httpclient.impl.HttpTransport;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.util.LogUtil;

import java.util.List;

/**
 * Asks the resolver service (the cached server IP first, else the resolve URL) for the hosts:
 * GET {url}?domains=a,b answering {"dns":[{host, ips:[{ip}], ttl}]}.
 */
public class DefaultResolver implements com.qualator.httpdns.resolver.Resolver {

    private final HttpTransport transport;

    public DefaultResolver(HttpTransport transport) {
        this.transport = transport;
    }

    @Override
    public List<Domain> resolve(String hosts) {
        CoreDNS dns = CoreDNS.getInstance();
        // The cached URL wins and the configured resolve URL is the fallback; with neither, the
        // call returns null without reporting anything.
        String url = dns.getCachedResolveUrl();
        if (url == null) {
            url = dns.getResolveUrl();
        }
        if (url == null) {
            return null;
        }
        long start = System.currentTimeMillis();
        try {
            // appendQueryParameter percent-encodes the value, so the commas in "a,b" are sent
            // escaped.
            String body = transport.get(Uri.parse(url).buildUpon().appendQueryParameter("domains", hosts).build().toString());
            JSONObject json = JSON.parseObject(body);
            List<Domain> domains = json.getJSONArray("dns").toJavaList(Domain.class);
            // The fetch time is stored in seconds to match the unit of Domain's ttl.
            long now = System.currentTimeMillis() / 1000;
            for (Domain domain : domains) {
                domain.lastTime = now;
            }
            MonitorManager.reportDnsFail(true, "ok", System.currentTimeMillis() - start);
            return domains;
        } catch (Exception e) {
            LogUtil.log("[DefaultResolver]=>resolve()=>" + e);
            MonitorManager.reportDnsFail(false, String.valueOf(e.getMessage()), System.currentTimeMillis() - start);
            return null;
        }
    }
}
