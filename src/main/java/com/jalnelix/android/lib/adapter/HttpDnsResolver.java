/*
 * Resolves hostnames through a pluggable DnsProvider and turns its address strings into
 * InetAddress objects. Addresses found by an earlier system lookup are appended after them. A
 * successful resolve stores its result in a per-thread slot that takeLocalResult hands back once.
 * It also queues a background system lookup that refreshes a cache shared by all instances, so a
 * later resolve of the same hostname can include system addresses. A null return means nothing was
 * produced and the caller must resolve another way.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.jalnelix.android.lib.adaptee.DnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class HttpDnsResolver implements DnsResolver {

    // Four threads, shared by every resolver, run the background lookups, and extra tasks wait in
    // the pool's queue.
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    // Maps each hostname to the addresses the system resolver returned. It is written only by
    // PrefetchTask and read by resolve.
    private static Map<String, List<InetAddress>> dnsCache = new ConcurrentHashMap<>();

    private DnsProvider provider;
    // Holds the last successful result of resolve on the current thread until takeLocalResult
    // removes it.
    private ThreadLocal<Pair<String, List<InetAddress>>> localResult = new ThreadLocal<>();

    public interface DnsProvider {
        boolean isEnabled();

        List<String> lookup(String hostname);
    }

    public HttpDnsResolver() {
    }

    public HttpDnsResolver(DnsProvider provider) {
        this.provider = provider;
    }

    // Returns the slot and clears it, so a second call on the same thread returns null until
    // resolve succeeds again.
    @Override
    public Pair<String, List<InetAddress>> takeLocalResult() {
        Pair<String, List<InetAddress>> result = localResult.get();
        if (result == null) {
            return null;
        }

        localResult.remove();
        return result;
    }

    public DnsProvider getProvider() {
        return provider;
    }

    private static boolean isIpAddress(String ip) {
        return ip != null && ip.length() != 0 && ipPattern.matcher(ip).matches();
    }

    private static final Pattern ipPattern = Pattern.compile
            ("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    // A null hostname throws. A missing or disabled provider, or a hostname that is already an IP
    // literal, returns null without any lookup.
    @Override
    public List<InetAddress> resolve(String hostname) throws UnknownHostException {
        if (null == hostname) {
            throw new UnknownHostException();
        }

        if (provider == null) {
            return null;
        }

        if (!provider.isEnabled()) {
            return null;
        }

        if (isIpAddress(hostname)) {
            return null;
        }

        try {
            List<String> ips = provider.lookup(hostname);
            List<InetAddress> inetAddresses = new ArrayList<>();
            if (ips != null && ips.size() != 0) {
                for (String ip : ips) {
                    // If getByName throws for any provider string, the outer catch discards the
                    // whole result and returns null.
                    InetAddress inetAddress = InetAddress.getByName(ip);
                    if (inetAddress != null) {
                        inetAddresses.add(inetAddress);
                    }
                }
            }

            // 追加之前系统解析缓存的地址
            try {
                // Cached system addresses come after the provider's addresses, and duplicates are
                // not removed.
                if (dnsCache.containsKey(hostname)) {
                    List<InetAddress> inetAddressesCache = dnsCache.get(hostname);
                    if (inetAddressesCache != null && inetAddressesCache.size() > 0) {
                        inetAddresses.addAll(inetAddressesCache);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no addresses, nothing is stored in the thread slot and no background lookup is
            // queued.
            if (inetAddresses.size() == 0) {
                return null;
            }

            localResult.set(Pair.create(hostname, inetAddresses));
            //异步请求
            executor.execute(new PrefetchTask(hostname));

            return inetAddresses;

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    // Runs the system resolver for one hostname and replaces its cache entry. If the lookup
    // throws, the old entry stays in place.
    private static class PrefetchTask implements Runnable {
        private final String hostname;

        PrefetchTask(String hostname) {
            this.hostname = hostname;
        }

        @Override
        public void run() {
            try {
                InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);
                if(inetAddresses == null || inetAddresses.length <= 0){
                    return;
                }
                List<InetAddress> netAddressList = new ArrayList<>();
                for (int i = 0; i < inetAddresses.length; ++i) {
                    netAddressList.add(inetAddresses[i]);
                }
                // Between this remove and the put, a concurrent resolve finds no entry and appends
                // nothing.
                dnsCache.remove(hostname);
                dnsCache.put(hostname,netAddressList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
