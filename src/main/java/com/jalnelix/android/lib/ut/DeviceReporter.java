/*
 * Collects device facts when tracking starts and reports them as UT events. start runs three steps
 * that do not depend on each other. A task handed to ExecutorHelper reports event 1001 the first
 * time a per-key marker directory is missing, then creates it. A LocationUpdater is started only
 * when a location permission is held. A task on the shared WDUT timer resolves a fixed host list
 * 5000 ms later and reports the addresses as event 4006. The running LocationUpdater is the only
 * mutable state; startLocation replaces it, and stopLocation, also called by PageTracker when the
 * app goes to the background, releases it.
 */
package com.jalnelix.android.lib.ut;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.device.DeviceUtil;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.android.lib.ut.util.DeviceInfo;
import com.jalnelix.android.lib.ut.util.LocationUpdater;
import com.jalnelix.android.lib.ut.util.NetworkUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.TimerTask;

final class DeviceReporter {

    /**
     * Created lazily by getInstance with double-checked locking; volatile lets threads that skip
     * the lock see a fully built instance.
     */
    private static volatile DeviceReporter instance = null;

    /**
     * The one running location tracker, or null when none runs; startLocation replaces it and
     * stopLocation clears it.
     */
    private LocationUpdater locator;


    static DeviceReporter getInstance() {
        if (instance == null) {
            synchronized (DeviceReporter.class) {
                if (instance == null) {
                    instance = new DeviceReporter();
                }
            }
        }
        return instance;
    }

    private DeviceReporter() {

    }

    /**
     * Only the permission check and the start of location updates run on the calling thread; the
     * marker check goes to ExecutorHelper and the host lookup to the WDUT timer.
     */
    public void start(String key, Context context) {
        ensureInfoDir(key, context);
        startLocationIfAllowed(context);
        scheduleHostLookup(context);
    }

    private void scheduleHostLookup(final Context context) {
        //延迟解析各域名的IP地址并上报
        WDUT.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                reportHostAddresses(context);
            }
        }, 5000);
    }

    private void reportHostAddresses(Context context) {
        // When the network is unavailable nothing is resolved or reported, and this lookup is not
        // scheduled again.
        if (NetworkUtil.isNetworkAvailable(context)) {
            String[] hosts = {"fxh5.shop.example", "h5.shop.example", "fenxiao.shop.example",
                    "vap.gw.shop.example",
                    "assets.cdn.example", "img.cdn.example", "si.cdn.example",
                    "analysis.stats.example"};
            // Maps each host name to its addresses; hosts that fail or resolve to nothing get no
            // entry.
            HashMap<String, String> params = new HashMap<>();
            try {
                for (int i = 0, N = hosts.length; i < N; i++) {
                    String hostname = hosts[i];
                    StringBuilder builder = new StringBuilder();
                    InetAddress[] addresses = InetAddress.getAllByName(hostname);
                    for (int j = 0, M = addresses.length; j < M; j++) {
                        // Each address is prefixed with "&", so two addresses a1 and a2 build
                        // "&a1&a2", and substring(1) below trims it to "a1&a2".
                        builder.append("&").append(addresses[j].getHostAddress());
                    }
                    if (!TextUtils.isEmpty(builder)) {
                        params.put(hostname, builder.substring(1));
                    }
                }
            } catch (Exception e) {
                // The try wraps the whole loop, so a failed lookup stops the hosts after it, but
                // hosts resolved before it are still reported below.
                WDUT.logger.error(e.getMessage(), e);
            }
            // The event is only committed when at least one host resolved.
            if (!params.isEmpty()) {
                WDUT.commitEvent(new UtEvent.Builder().setEventId(4006).setParams(params));
            }
        }
    }

    /**
     * 首次创建Info目录时上报事件
     */
    private void ensureInfoDir(final String key, final Context context) {
        // Without a key or a context there is no marker path to check, so nothing is reported.
        if (TextUtils.isEmpty(key) || context == null) {
            return;
        }
        final String infoDir = DeviceUtil.getRootDir(context);
        if (TextUtils.isEmpty(infoDir)) {
            return;
        }
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                // The marker is <root>/.info/<key>; if it exists, the event for this key has
                // already been sent.
                String path = infoDir + File.separator + ".info" + File.separator + key;
                File file = new File(path);
                if (!file.exists()) {
                    // The event is committed before mkdirs, so if mkdirs fails the marker stays
                    // missing and the next start reports 1001 again.
                    WDUT.commitEvent(new UtEvent.Builder().setCategory("Page_UT").setPage("0").setEventId(1001));
                    file.mkdirs();
                }
            }
        });
    }

    private void startLocationIfAllowed(Context context) {
        boolean locationAllowed;
        try {
            if (context == null) {
                locationAllowed = false;
            } else {
                // Holding either fine or coarse location permission is enough to start updates.
                locationAllowed = DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || DeviceInfo
                        .hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } catch (Exception e) {
            // A failing permission check counts as not allowed instead of escaping from start.
            WDUT.logger.error(e.getMessage(), e);
            locationAllowed = false;
        }
        if (locationAllowed) {
            startLocation(context);
        }
    }

    /**
     * 上报某个信息
     */
    public void reportKeyValue(String key, String value) {
        // An empty key or value reports nothing.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // The key goes into the page field and the value into the action field of event 1005.
        WDUT.commitEvent(new UtEvent.Builder().setPage(key).setAction(value).setEventId(1005));
    }

    /**
     * 启动定位
     */
    private void startLocation(final Context context) {
        // A running tracker is stopped first so only one LocationUpdater exists at a time.
        if (locator != null) {
            locator.stopUpdates(context);
            locator = null;
        }
        LocationUpdater.LocationCallback callback = new LocationUpdater.LocationCallback() {
        };
        locator = new LocationUpdater(context, callback);
        // The result code of startUpdates is only logged; a failed start leaves locator set.
        int res = locator.startUpdates();
        WDUT.logger.info("result:" + res);
    }

    /**
     * A null context returns early and leaves any running tracker in place, since stopUpdates
     * needs the context.
     */
    public void stopLocation(Context context) {
        if (context == null) {
            return;
        }
        if (locator != null) {
            locator.stopUpdates(context);
            locator = null;
        }
    }

}
