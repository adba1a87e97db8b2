/*
 * CoreDNS is a process-wide singleton that must be given a context and a config through init;
 * until then almost every method returns a fixed default, null or false, or does nothing. init
 * builds the APM hub, the SharedPreferences-backed domain cache, the resolver and a connectivity
 * receiver, then adds the configured domains to the white list, clears a stale cache and starts
 * preloading. getDomain answers lookups only from the cache, only for white-listed hosts, and
 * calls preLoad when an entry is missing or expired. preLoadDomains groups hosts into batches and
 * hands each batch to TaskExecutor as a PreLoadTask, which resolves the batch, writes the results
 * to the cache and stores the resolve server's own IP. queryingDomains is shared by both sides and
 * stops a host from being requested again while an earlier request for it is still running.
 */
package com.qualator.httpdns.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.adaptee.ApmAdaptee;
import com.jalnelix.android.lib.adapter.JacksonAdapter;
import com.jalnelix.android.lib.adapter.UtMonitorAdapter;
import com.qualator.httpdns.cache.DomainCache;
import com.qualator.httpdns.config.DnsConfig;
import com.qualator.httpdns.env.HttpDnsEnvironment;
import com.qualator.httpdns.httpclient.impl.HttpTransport;
import com.qualator.httpdns.network.NetworkStore;
import com.qualator.httpdns.resolver.Resolver;
import com.qualator.httpdns.util.LogUtil;
import com.qualator.httpdns.util.NetworkUtil;
import com.qualator.httpdns.util.SpUtil;
import com.qualator.httpdns.util.StringJoiner;
import com.qualator.httpdns.util.TaskExecutor;
import com.qualator.httpdns.util.UrlUtil;
import com.qualator.httpdns.cache.impl.SharedPreferencesCache;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * HttpDns的门面类，初始化，解析域名，缓存域名检查等
 */
public class CoreDNS {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 单例实例
     */
    private volatile static CoreDNS instance = null;
    /**
     * httpdns的配置
     */
    private CoreConfig config;

    /** Domain缓存 */
    private DomainCache cache;

    /**
     * 正在查询域名的列表
     */
    private ConcurrentSkipListSet<String> queryingDomains = new ConcurrentSkipListSet<>();

    /** 域名解析 */
    private Resolver resolver;

    /** 网络状态监听器 */
    private BroadcastReceiver networkReceiver;

    /** 是否可以使用过期数据，默认可以 */
    private boolean expiredUsable = true;

    /**
     * 是否启用httpdns服务
     */
    private boolean enabled = true;

    /**
     * 通过addWhiteDomain添加的域名
     */
    private Set<String> whiteDomains = new HashSet<String>();

    /**
     * 缓存域名有效时间
     */
    public long cacheExpireMillis = 259200000L;

    /**
     * 是否初始化
     */
    private boolean initialized = false;

    /**
     * 当前是否是main process
     */
    private boolean mainProcess = true;

    /**
     * apm adapter
     */
    private ApmAdaptee apmHub;

    /**
     * Null until init creates the hub, because the field has no initializer.
     */
    public ApmAdaptee getApmHub() {
        return apmHub;
    }

    public boolean isServiceEnabled() {
        if (!initialized) {
            return false;
        }
        // Reads the config's flag, which is separate from the runtime enabled field that
        // setEnabled changes and isHttpDnsEnabled reads.
        return config.isEnabled();
    }

    /**
     * After init, DnsConfig supplies this host for the configured environment; PreLoadTask stores
     * the resolved IP of this same host as the server IP.
     */
    public String getCompassHost() {
        if (!initialized) {
            return "compass.api.vendor.example";
        }
        return DnsConfig.getCompassHost(context, config.getEnv());
    }

    public String getDefaultResolveUrl() {
        if (!initialized) {
            return "http://203.0.113.10/dns/multi_resolve";
        }
        return DnsConfig.getResolveUrl(context, config.getEnv());
    }

    /**
     * Falls back to the ONLINE environment before init, because config is still null then.
     */
    public String getServerAddress() {
        if (!initialized) {
            return DnsConfig.getServerAddress(context, HttpDnsEnvironment.ONLINE);
        }
        return DnsConfig.getServerAddress(context, config.getEnv());
    }

    /**
     * This namespace names the preferences store where cacheServerIp keeps the server IP under the
     * key "compass".
     */
    public String getCacheNamespace() {
        if (!initialized) {
            return DnsConfig.getCacheNamespace(context, HttpDnsEnvironment.ONLINE);
        }
        return DnsConfig.getCacheNamespace(context, config.getEnv());
    }

    /**
     * This namespace holds "last_update_time", which saveUpdateTime writes and maybeDeleteCache
     * reads.
     */
    public String getUpdateTimeNamespace() {
        if (!initialized) {
            return DnsConfig.getUpdateTimeNamespace(context, HttpDnsEnvironment.ONLINE);
        }
        return DnsConfig.getUpdateTimeNamespace(context, config.getEnv());
    }

    public String[] getConfiguredDomains() {
        // init calls this after assigning config, to fill the white list from the configured
        // domains.
        return DnsConfig.getDomains(context, config.getEnv());
    }

    public String buildResolveUrl(String serverHost) {
        // Puts serverHost into a fixed plain-HTTP multi_resolve template; both getCachedResolveUrl
        // and resolveHostByUdp build their URLs here.
        return String.format("http://%s/dns/multi_resolve", serverHost);
    }

    public String getAppPackage() {
        if (!initialized) {
            return null;
        }
        return context.getPackageName();
    }

    public String getAppVersion() {
        if (!initialized) {
            return null;
        }

        String appVersion = "unknown";
        // A missing PackageManager, a null PackageInfo and any thrown error all give "unknown".
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return appVersion;
            }
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    0);

            appVersion = packageInfo == null ? "unknown" : packageInfo.versionName;
        } catch (Throwable e) {
            e.printStackTrace();
            appVersion = "unknown";
        }
        return appVersion;
    }

    public String getNetworkType() {
        if (!initialized) {
            return "unknown";
        }

        int netType = NetworkUtil.getNetworkType(context);
        int carrier = NetworkUtil.getCarrier(context);
        // 1 表示 wifi，其余按运营商区分
        if (netType == 1) {
            return "wifi";
        }
        // Only carrier codes 3, 4 and 5 have names; every other code, including 0, gives
        // "unknown".
        switch (carrier) {
            case 0:
                return "unknown";
            case 3:
                return "telecom";
            case 4:
                return "mobile";
            case 5:
                return "unicom";
        }
        return "unknown";
    }

    /**
     * check permission
     */
    private boolean hasPermission(Context context, String name) {
        // Returns false instead of throwing when the context or PackageManager is missing, so
        // getDeviceId falls back to Build.SERIAL.
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }

        return packageManager.checkPermission(name, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public String getDeviceId() {
        if (!initialized) {
            return Build.SERIAL;
        }

        String deviceId = null;
        // Build.SERIAL is used before init, without READ_PHONE_STATE, when there is no
        // TelephonyManager, or when reading throws. When the permission is granted, whatever the
        // TelephonyManager returns is passed on, even null.
        try {
            if (hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return Build.SERIAL;
                }

                deviceId = tm.getDeviceId();
            } else {
                deviceId = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = Build.SERIAL;
        }
        return deviceId;
    }

    /**
     * 缓存服务ip
     */
    public void cacheServerIp(String ip) {
        if (!initialized) {
            return;
        }

        // A null or empty IP is ignored, so the server IP already stored under "compass" stays in
        // place.
        if (ip != null && !ip.equals("")) {
            SpUtil.putString(context, getCacheNamespace(),
                    "compass", ip);
            LogUtil.log("put http dns server cache:" + ip);
        }
    }

    /**
     * 获取由缓存服务ip拼成的解析地址
     */
    public String getCachedResolveUrl() {
        if (!initialized) {
            return null;
        }

        String serverHost = SpUtil.getString(context, getCacheNamespace(),
                "compass", null);
        String url = null;
        // Returns null when no server IP is stored or the stored value is empty.
        if (!TextUtils.isEmpty(serverHost)) {
            url = buildResolveUrl(serverHost);
            LogUtil.log("get from http dns server cache:" + url);
        }

        return url;
    }

    /**
     * 清除缓存服务ip
     */
    public void clearServerCache() {
        if (!initialized) {
            return;
        }

        // Clears the whole namespace, not just the "compass" key; NetworkStateReceiver calls this
        // on every network change.
        SpUtil.clear(context, getCacheNamespace());
    }

    public boolean isCompassHost(String host) {
        if (!initialized) {
            return false;
        }

        if (host == null) {
            return false;
        }
        if (host.equals("")) {
            return false;
        }
        // The match ignores case, while isWhiteDomain compares the same host with
        // TextUtils.equals, which does not.
        if (host.equalsIgnoreCase(getCompassHost())) {
            return true;
        }
        return false;
    }

    /**
     * 保存最后一次更新的时间戳
     */
    public void saveUpdateTime() {
        if (!initialized) {
            return;
        }

        // Stored as a decimal string of epoch milliseconds, because maybeDeleteCache reads it back
        // with Long.parseLong.
        SpUtil.putString(
                context,
                getUpdateTimeNamespace(),
                "last_update_time",
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 超过缓存有效时间则清除缓存
     */
    public void maybeDeleteCache() {
        if (!initialized) {
            return;
        }

        try {
            // If no timestamp is stored, "0" is used, so the age equals the whole epoch time and,
            // with the default expiry, the cache is cleared. A value that fails to parse is
            // caught, and the cache is left as it is.
            long then = Long
                    .parseLong(SpUtil.getString(context, getUpdateTimeNamespace(),
                            "last_update_time", "0"));
            // Example: with the default 259200000 ms (72 hours), an update saved 80 hours ago
            // clears every cached domain; one saved 10 hours ago keeps them.
            if ((System.currentTimeMillis() - then) >= cacheExpireMillis
                    && cache != null) {
                LogUtil
                        .log("[CoreDNS]=>maybeDeleteCache()=>delete cache");
                cache.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单例实例
     */
    public static CoreDNS getInstance() {
        // Double-checked locking; because the field is volatile, other threads see a fully built
        // instance.
        if (null == instance) {
            synchronized (CoreDNS.class) {
                if (null == instance) {
                    instance = new CoreDNS();
                }
            }
        }
        return instance;
    }

    private CoreDNS() {
        // 单例
    }

    /**
     * 检查是否正在查询的接口
     */
    private boolean isQuerying(String host) {
        // queryingDomains is a concurrent set because PreLoadTask removes hosts on whatever thread
        // TaskExecutor runs it on, while preLoadDomains adds them under the instance lock.
        boolean isQuery = queryingDomains.contains(host);
        LogUtil
                .log("[CoreDNS]=>isQuery()=>" + isQuery);
        return isQuery;
    }

    /**
     * 加入正在查询的接口
     */
    private void addQuery(List<String> domains) {
        LogUtil.log("[CoreDNS]=>addQuery()=>"
                + domains);
        // A host stays marked until the PreLoadTask for its batch calls removeQuery after its
        // resolve call returns.
        queryingDomains.addAll(domains);
    }

    /**
     * 移除接口
     */
    private boolean removeQuery(List<String> domains) {
        LogUtil
                .log("[CoreDNS]=>removeQuery()=>" + domains);
        return queryingDomains.removeAll(domains);
    }

    /**
     * 添加一项域名到白名单
     */
    public void addWhiteDomain(String... domains) {
        // Each entry is cut down to its host by UrlUtil.getHost, so a full URL and its bare host
        // give the same entry. Empty results are skipped, and duplicates merge in the set.
        if (!initialized || domains == null) {
            return;
        }

        for (String domain : domains) {
            domain = UrlUtil.getHost(domain);
            if (!TextUtils.isEmpty(domain)) {
                whiteDomains.add(domain);
                LogUtil
                        .log("[CoreDNS]=>addWhiteDomain()" + domain);
            }
        }
    }

    public boolean isWhiteDomain(String host) {
        if (!initialized) {
            return false;
        }

        // The host is normalized the same way addWhiteDomain normalizes entries, so the two
        // compare equal.
        host = UrlUtil.getHost(host);

        // httpdns host 永远使用缓存
        if (TextUtils.equals(getCompassHost(), host)) {
            LogUtil
                    .log("[CoreDNS]=>isWhiteDomain=>httpdns host");
            return true;
        }

        /** 优先白名单内域名缓存*/
        for (String item : whiteDomains) {
            if (item == null) {
                continue;
            }
            if (item.equals(host)) {
                LogUtil
                        .log("[CoreDNS]=>isWhiteDomain=>inner host");
                return true;
            }
        }

        // 上次缓存
        if (cache != null && cache.contains(host)) {
            // 是否过期
            Domain domain = cache.get(host);
            // 现在时间
            long now = System.currentTimeMillis() / 1000;
            // lastTime and ttl are in seconds, which is why now is divided by 1000. Example:
            // lastTime 1000, ttl 600 and now 1700 give 700 > 600, so the entry is removed and the
            // host is no longer treated as white. The server host and listed domains are checked
            // first, so they never reach this expiry check.
            if (now - domain.lastTime > domain.ttl) {
                //过期删除缓存
                cache.remove(host);
                LogUtil.log("[CoreDNS]=>isWhiteDomain=>cache host==>expired==>not use");
                return false;
            }
            else {
                LogUtil.log("[CoreDNS]=>isWhiteDomain=>cache host");
                return true;
            }
        }
        return false;
    }

    public DomainCache getCache() {
        return cache;
    }

    public Context getContext() {
        return context;
    }

    public Resolver getResolver() {
        return resolver;
    }

    /**
     * @description  判断是否是能用使用HttpDns
     */
    public boolean isHttpDnsEnabled() {
        // Does not check initialized, so it returns true before init.
        if (!enabled) {
            LogUtil.log("[CoreDNS]=>isEnableHttpDNS()=>false");
        }
        return enabled;
    }

    /**
     * @description 设置是否使用HttpDns
     */
    synchronized public void setEnabled(boolean enabled) {
        if (!initialized) {
            return;
        }

        // Turning the service off also empties the domain cache, so after it is turned back on,
        // lookups miss until the hosts are resolved again.
        this.enabled = enabled;
        if (!enabled) {
            //disable时将缓存清空
            cache.clear();
        }
    }

    public boolean isCacheUsableWhenExpired() {
        // expiredUsable is never reassigned in this class, so filterInvalid keeps serving expired
        // entries while it queues a refresh.
        return expiredUsable;
    }

    public String getResolveUrl() {
        if (!initialized) {
            return null;
        }

        // Once initialized this is the same as getDefaultResolveUrl; the server IP returned by
        // getCachedResolveUrl is not used here.
        return getDefaultResolveUrl();
    }

    public String resolveHostByUdp() {
        if (!initialized) {
            return null;
        }

        String resolveUrl = null;
        try {
            // Looks up the server host through the system resolver with InetAddress.getByName and
            // builds a resolve URL from the returned address; returns null if the lookup throws.
            InetAddress address = InetAddress
                    .getByName(getCompassHost());
            String udpResolvedHost = buildResolveUrl(address
                    .getHostAddress());
            LogUtil.log("[CoreDNS]=>getHttpDnsFromUDP()=>httpdns host "
                    + getCompassHost() +
                    " has replaced with udp ip =>" + udpResolvedHost);
            resolveUrl = udpResolvedHost;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolveUrl;
    }

    /**
     * 注册网络变化监听器
     */
    private void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }

        // Only CONNECTIVITY_ACTION broadcasts reach the receiver, which is NetworkStateReceiver
        // when init registers it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void init(Context context, CoreConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        if (config == null) {
            throw new IllegalArgumentException("configuration can't be null");
        }

        // A bad JSON type or APM type throws before context, config or cache are assigned, so a
        // failed init leaves initialized false.
        this.apmHub = new ApmAdaptee();
        // JSON types 1, 2 and 3 select the FastJson, Gson and Jackson adapters; any other value is
        // rejected.
        int jsonType = config.getJsonType();
        if (jsonType == 1) {
            apmHub.setJsonAdapter(new com.jalnelix.android.lib.adapter.FastJsonAdapter());
        }
        else if (jsonType == 2) {
            apmHub.setJsonAdapter(new com.jalnelix.android.lib.adapter.GsonAdapter());
        }
        else if (jsonType == 3) {
            apmHub.setJsonAdapter(new JacksonAdapter());
        }
        else {
            throw new IllegalArgumentException("json type invalid");
        }

        // An APM type of -1 leaves the hub without a monitor; 1, 2 and 3 select a monitor adapter,
        // and 3 logs to the console.
        int apmType = config.getApmType();
        if (apmType != -1) {
            if (apmType == 2) {
                apmHub.setMonitor(new UtMonitorAdapter());
            }
            else if (apmType == 1) {
                apmHub.setMonitor(new com.jalnelix.android.lib.adapter.FenvolinMonitorAdapter());
            }
            else if (apmType == 3) {
                apmHub.log("apm output to console");
                apmHub.setMonitor(new com.jalnelix.android.lib.adapter.LogMonitorAdapter());
            }
            else {
                throw new IllegalArgumentException("apm type invalid");
            }
        }

        // Only the application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.config = config;
        cache = new SharedPreferencesCache(this.context);
        resolver = new com.qualator.httpdns.resolver.impl.DefaultResolver(new HttpTransport());
        networkReceiver = new NetworkStateReceiver();

        // Must run after context is set, because isMainProcess reads it; preLoadAll does no work
        // outside the main process.
        mainProcess = isMainProcess();

        registerNetworkReceiver(this.context, networkReceiver);

        NetworkStore.getInstance(this.context).refresh();
        // initialized is set before the last three calls because addWhiteDomain, maybeDeleteCache
        // and preLoadAll all return early while it is false.
        initialized = true;

        addWhiteDomain(getConfiguredDomains());
        maybeDeleteCache();
        // maybeDeleteCache runs first, so an expired cache is emptied and preLoadAll then fetches
        // every white-listed host.
        preLoadAll();
    }

    /**
     * 从缓存获取域名信息，无缓存返回null，过期时异步预加载更新数据
     */
    public Domain getDomain(String host) {
        if (!initialized) {
            return null;
        }

        LogUtil.log("[CoreDNS]=>getDomain()");

        // A Domain is returned only when the service is enabled, no HTTP proxy is set, the host
        // passes isWhiteDomain and the cache holds a usable entry; every other path returns null.
        Domain domain = null;
        long start = System.currentTimeMillis();

        if (!isHttpDnsEnabled()) {
            MonitorManager.reportCacheHit(host, false, -1, "disable httpdns");
        }
        else if (isProxyConfigured()) {
            // 配置了代理时不使用缓存
        }
        else if (!getInstance().isWhiteDomain(host)) {
            Log.e("WDHttpDns", "Host is not in white domains,use url to connect");
            MonitorManager.reportCacheHit(host, false, -1, "not WhiteDomain");
        }
        else {
            // The lookup uses the bare host, matching how cache entries are keyed elsewhere in
            // this class.
            String cleanHost = UrlUtil.getHost(host);
            domain = cache.get(cleanHost);
            // For an expired entry, filterInvalid queues a refresh; because expired entries stay
            // usable, the stale Domain is still returned here.
            if (domain != null && !filterInvalid(domain)) {
                MonitorManager.reportCacheHit(host, true, (int) (System.currentTimeMillis() - start), "cache hit");
            }
            else {
                // Only a missing entry triggers preLoad here, because filterInvalid has already
                // queued a refresh for an expired one. A rejected entry is replaced by null.
                if (domain == null) {
                    MonitorManager.reportCacheHit(host, false, -1, "cache not exist,need load from network");
                    //本地无该条数据，走预加载
                    getInstance().preLoad(host);
                }
                domain = null;
            }
        }
        return domain;
    }

    /**
     * 预加载WhiteDomains中域名
     */
    public void preLoadAll() {
        if (!initialized) {
            return;
        }

        if (!mainProcess) {
            // 只在主进程中预加载
            return;
        }

        LogUtil.log("[CoreDNS]=>preLoadAll()");
        if (this.isHttpDnsEnabled()) {
            // The white list is copied into a list so preLoadDomains can index it; preLoadDomains
            // itself skips hosts already being queried or holding an empty answer that has not
            // expired.
            List<String> list = new ArrayList<>();
            list.addAll(whiteDomains);
            preLoadDomains(list);
        }
    }

    /**
     * 预加载指定域名集合
     */
    public void preLoad(String... hosts) {
        if (!initialized) {
            return;
        }
        // hosts must be a non-null array, because Arrays.asList throws on null.
        preLoadDomains(Arrays.asList(hosts));
    }

    /**
     * 预加载指定域名列表
     */
    synchronized public void preLoadDomains(List<String> domains) {
        // The method is synchronized, so two callers cannot both find a host free and queue it
        // twice. The lock is held only while batches are built and handed to TaskExecutor.
        if (!initialized) {
            return;
        }

        LogUtil.log("[CoreDNS]=>preLoadDomains()");
        if (!isHttpDnsEnabled()) {
            return;
        }
        if (domains == null || domains.size() == 0) {
            LogUtil.log("[CoreDNS]=>preLoadDomains()=>the domains is empty,return ");
            return;
        }

        //当前待更新域名列表
        List<String> load = new ArrayList<>();
        //待更新域名个数
        int loadSize = 0;
        //如果httpdns域名已经过期
        String host = getCompassHost();
        // The resolve server's own host is checked first. If it is missing or expired and not
        // already being queried, it goes to the front of the first batch so its IP is refreshed
        // along with the other hosts.
        Domain cacheHost = cache.get(host);
        //当缓存服务域名不存在或者已经过期
        if (cacheHost == null) {
            if (!isQuerying(host)) {
                //添加缓存服务域名
                load.add(0, host);
                loadSize++;
            }
            else {
                LogUtil.log("[CoreDNS]=>preLoadDomains()=>is querying=>" + host);
            }
        }
        else {
            // Same seconds-based expiry test as isWhiteDomain.
            long now = System.currentTimeMillis() / 1000;
            if (now - cacheHost.lastTime > cacheHost.ttl) {
                if (!isQuerying(host)) {
                    load.add(0, host);
                    loadSize++;
                }
                else {
                    LogUtil.log("[CoreDNS]=>preLoadDomains()=>is querying=>" + host);
                }
            }
        }

        for (int i = 0; i < domains.size(); i++) {
            host = domains.get(i);
            host = UrlUtil.getHost(host);
            // Hosts are normalized, then dropped unless isWhiteDomain accepts them; that call may
            // remove an expired cache entry as a side effect.
            if (isWhiteDomain(host)) {
                if (isQuerying(host)) {
                    LogUtil.log("[CoreDNS]=>preLoadDomains()=>is querying=>" + host);
                    continue;
                }
                if (cache != null) {
                    Domain domain = cache.get(host);
                    if (domain != null) {
                        Ip[] ips = domain.ips;
                        // An entry with no IPs is skipped while it is within its ttl, so an empty
                        // answer blocks new requests until it expires; entries that have IPs are
                        // reloaded whatever their age. Example: lastTime 100, ttl 60 and now 130
                        // leave 30 seconds, so the host is skipped.
                        if (ips == null || ips.length == 0) {
                            long now = System.currentTimeMillis() / 1000;
                            long last = domain.lastTime;
                            // ip为空且未过期的跳过
                            if (now - last < domain.ttl) {
                                LogUtil.log("[CoreDNS]=>preLoadDomains()=>ips is empty=>time remains=>"
                                        + (domain.ttl - (now - last)));
                                continue;
                            }
                        }
                    }
                }
                load.add(host);
                loadSize++;
                // When the input has five or more hosts, batches are capped at five. Each full
                // batch is marked as being queried and sent as its own task, then a new list is
                // started. Example: an expired server host plus 12 eligible domains gives a batch
                // of the server host and 4 domains, then 5 domains, and 3 domains are left over.
                if (loadSize >= 5 && domains.size() >= 5) {
                    //每发起一个任务将已请求列表清空
                    addQuery(load);
                    runPreLoadTask(load);
                    loadSize = 0;
                    load = new ArrayList<>();
                }
            }
            else {
                LogUtil.log("[CoreDNS]=>preLoadDomains()=>domain not in white,domain not add ==> " + host);
            }
        }

        // Leftover hosts from an input of five or more are sent as one last, smaller batch; in the
        // example above that is the 3 remaining domains. An empty remainder just returns.
        if (loadSize <= 5 && domains.size() >= 5) {
            //剩余未满一次请求数量的域名
            if (load == null || load.size() == 0) {
                return;
            }
            addQuery(load);
            runPreLoadTask(load);
        }

        //域名总数不足一次请求数量时直接请求
        if (domains.size() < 5 && load != null && load.size() != 0) {
            // With fewer than five inputs, all collected hosts, including the server host if it
            // was added, go out as one task; for example, three white hosts and an expired server
            // host are sent together as four.
            addQuery(load);
            runPreLoadTask(load);
        }
    }

    /**
     * 更新指定域名列表
     */
    static class PreLoadTask implements Runnable {
        /**
         * Holds its own copy of the batch, so preLoadDomains can start a new list without
         * affecting this task.
         */
        List<String> domains = new ArrayList<>();

        public PreLoadTask(List<String> domains) {
            this.domains.addAll(domains);
        }

        @Override
        public void run() {
            if (domains.size() == 0) {
                return;
            }
            // The hosts are joined with commas into one string, so a single resolver call covers
            // the whole batch.
            String hosts = StringJoiner.join(",", domains);
            // A null result counts as failure: nothing is cached and the update time is not saved,
            // but the hosts are still released below.
            List<Domain> resolve = getInstance().getResolver().resolve(hosts);
            // 解析成功
            if (resolve != null) {
                // 设置更新时间
                getInstance().saveUpdateTime();
                // Every returned Domain is written to the cache. For the resolve server's own
                // host, the first IP is also stored through cacheServerIp if it is not empty,
                // which is what getCachedResolveUrl later reads.
                for (Domain d : resolve) {
                    // 写入缓存
                    getInstance().getCache().put(d);
                    // 如果httpdns服务的域名
                    if (getInstance().isCompassHost(d.host)) {
                        Ip[] ips = d.ips;
                        if (ips != null && ips.length > 0) {
                            List<Ip> ipList = Arrays.asList(ips);
                            if (ipList != null && ipList.size() > 0) {
                                Ip ip = ipList.get(0);
                                if (ip != null && !TextUtils.isEmpty(ip.ip)) {
                                    //缓存服务ip
                                    getInstance().cacheServerIp(ip.ip);
                                }
                            }
                        }
                    }
                }
            }
            // The batch is removed from queryingDomains whether or not resolution succeeded, so
            // the next preload can request these hosts again.
            getInstance().removeQuery(domains);
            domains.clear();
            domains = null;
        }
    }

    /**
     * 异步更新指定域名
     */
    private void runPreLoadTask(List<String> domains) {
        if (!initialized) {
            return;
        }

        TaskExecutor.execute(new PreLoadTask(domains));
    }

    /**
     * 过滤过期域名
     */
    private boolean filterInvalid(Domain domain) {
        // Returns true only when the entry has expired and expired entries are not allowed; every
        // expired entry also queues a preLoad of its host.
        LogUtil.log("[CoreDNS]=>filterInvalid()");
        //当前时间
        long now = System.currentTimeMillis() / 1000;
        //网络响应回来的时间
        long last = domain.lastTime;
        //如果当前时间大于网络响应返回的时间相差当前缓存有效时间
        if (now - last > domain.ttl) {
            // Example: lastTime 1000, ttl 300 and now 1400 put the entry 100 seconds past expiry,
            // so a refresh is queued; preLoadDomains ignores it if the host is already being
            // queried.
            getInstance().preLoad(domain.host);
            //如果过期之后不允许被使用
            if (!getInstance().isCacheUsableWhenExpired()) {
                LogUtil.log("[CoreDNS]=>filterInvalid()=>filterInvalid Domain:" + domain
                        + " expired time:" + (last + domain.ttl - now));
                return true;
            }
            else {
                return false;
            }
        }
        else {
            LogUtil.log("[CoreDNS]=>filterInvalid()=>not expired, wiLL expired in:"
                    + (last + domain.ttl - now));
            return false;
        }
    }

    /**
     * 判断当前是否配置了代理
     */
    private boolean isProxyConfigured() {
        // On API 14 and later the JVM properties http.proxyHost and http.proxyPort are read, and a
        // missing port counts as -1; older releases use android.net.Proxy. A proxy counts only
        // when both host and port are present, and any failure, such as a non-numeric port,
        // reports no proxy.
        try {
            String proxyHost;
            int proxyPort;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                proxyHost = System.getProperty("http.proxyHost");
                String port = System.getProperty("http.proxyPort");
                proxyPort = Integer.parseInt(port != null ? port : "-1");
            }
            else {
                proxyHost = Proxy.getHost(context);
                proxyPort = Proxy.getPort(context);
            }

            boolean proxyConfigured = proxyHost != null && proxyPort != -1;
            return proxyConfigured;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断当前进程是否为main process
     */
    private boolean isMainProcess() {
        // The main process is the one whose name equals the package name. The result is true if
        // this pid has that name and false if another pid has it. It defaults to true when no
        // process with that name is listed or an exception is thrown, but is false when the
        // package name is null.
        boolean mainProcess = true;
        try {
            String mainProcessName = context.getPackageName();
            if (mainProcessName == null) {
                return false;
            }

            int myPid = android.os.Process.myPid();
            boolean isMain = false;
            boolean processFound = false;
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processInfos = am
                        .getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (mainProcessName.equals(processInfo.processName)) {
                        processFound = true;
                        if (processInfo.pid == myPid) {
                            isMain = true;
                            break;
                        }
                    }
                }
            }
            // No listed process has the package name, so the default of true is kept.
            if (!isMain && !processFound) {
                LogUtil.log("considering this process main process:no process with this package found?!");
            } else {
                mainProcess = isMain;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mainProcess;
    }
}
