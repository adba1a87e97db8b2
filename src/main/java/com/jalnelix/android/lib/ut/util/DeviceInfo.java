/*
 * Collects device, app and SIM properties into one cached SortedStringMap. init starts a
 * background thread that fills the cache once. Most getters turn a missing permission, a null
 * result or an exception into an empty string. fillCache stores the direct fields, then asks UTApi
 * for device ids; only that callback sets ready, and getCache spins on ready before returning the
 * map. Phone-state fields stay empty without READ_PHONE_STATE.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenvolin.lib.device.DeviceUtil;
import com.fenvolin.lib.device.SuidInfo;
import com.jalnelix.android.lib.ut.DeviceInfoCallback;
import com.jalnelix.android.lib.ut.R;
import com.jalnelix.android.lib.ut.StatConfiguration;
import com.jalnelix.android.lib.ut.UTApi;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.adapter.ChannelReader;

import java.util.Locale;

public class DeviceInfo {

    /**
     * Set only in the UDID callback; volatile so the looping getCache sees a write made on another
     * thread.
     */
    private static volatile boolean ready = false;

    /**
     * Asks the package manager whether this app already holds permission; no runtime prompt is
     * shown.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    static String getOsName() {
        return "Android";
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    static String getModel() {
        return Build.MODEL;
    }

    /**
     * Empty when READ_PHONE_STATE is missing, when the telephony call throws, or when it returns
     * null.
     */
    static String getDeviceId(Context context) {
        String devid = "";
        try {
            if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                devid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        if (devid == null) {
            devid = "";
        }
        return devid;
    }

    /**
     * Formatted as width*height in pixels, e.g. 1080*1920. Catches Throwable, so any display
     * failure gives an empty string.
     */
    static String getResolution(Context context) {
        String result = "";
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            result = (metrics.widthPixels + "*" + metrics.heightPixels);
        } catch (Throwable tr) {
            WDUT.logger.error(tr.getMessage(), tr);
        }
        return result;
    }

    /**
     * Network operator name, empty without READ_PHONE_STATE or on failure.
     */
    static String getCarrier(Context context) {
        String carrier = null;
        try {
            if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            }
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        if (carrier == null) {
            carrier = "";
        }
        return carrier;
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A missing package or a null versionName gives an empty string.
     */
    public static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        if (appVersion == null) {
            appVersion = "";
        }
        return appVersion;
    }

    /**
     * Makes the same telephony call as getDeviceId, so the device_id and imei keys get the same
     * value.
     */
    static String getImei(Context context) {
        String devid = "";
        try {
            if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                devid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        if (devid == null) {
            devid = "";
        }
        return devid;
    }

    /**
     * Null when no configuration is set; the context argument is not used.
     */
    static String getAppKey(Context context) {
        StatConfiguration configuration = WDUT.getStatConfiguration();
        return configuration != null ? configuration.appKey : null;
    }

    /**
     * Subscriber id, empty under the same conditions as getDeviceId.
     */
    static String getImsi(Context context) {
        String imsi = "";
        try {
            if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * Falls back to the manifest meta-data only when ChannelReader throws. A null returned
     * without an exception is passed through.
     */
    static final String getChannel(Context context) {
        String channel = "";
        try {
            channel = new ChannelReader().getChannel(context);
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
            channel = getManifestChannel(context);
        }
        return channel;
    }

    /**
     * A missing meta-data bundle, a missing key or an empty value all fall back to
     * default_channel.
     */
    static final String getManifestChannel(Context context) {
        final String channel_key = "KD_CHANNEL";
        PackageManager pm = context.getPackageManager();
        try {
            String channel = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(channel_key);
            if (!(channel == null || channel.isEmpty())) {
                return channel;
            }
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        return "default_channel";
    }

    /**
     * Falls back to a fixed version string only when the resource lookup throws.
     */
    static final String getSdkVersion(Context context) {
        String version = "";
        try {
            version = context.getString(R.string.wdut_version);
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
            version = "0.0.2";
        }
        return version;
    }

    /**
     * Filled once by fillCache and read through getCache; its emptiness is the flag that stops a
     * second fill.
     */
    private static final SortedStringMap cache = new SortedStringMap();

    /**
     * Only checks emptiness and starts a thread, so a second init before the first fill adds a key
     * can start another thread. fillCache is synchronized and rechecks emptiness, which keeps the
     * fill to one pass.
     */
    public static synchronized void init(final Context context) {
        if (cache.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    fillCache(context);
                }
            }.start();
        }
    }

    /**
     * Runs on the init thread, so the telephony and package manager calls stay off the caller's
     * thread.
     */
    private synchronized static void fillCache(Context context) {
        if (cache.isEmpty()) {
            cache.put("app_key", DeviceInfo.getAppKey(context));
            cache.put("app_version", DeviceInfo.getAppVersion(context));
            cache.put("brand", DeviceInfo.getBrand());
            cache.put("carrier", DeviceInfo.getCarrier(context));
            cache.put("channel", DeviceInfo.getChannel(context));
            cache.put("cpu", DeviceInfo.getCpuAbi());
            cache.put("device_id", DeviceInfo.getDeviceId(context));
            cache.put("device_model", DeviceInfo.getModel());
            cache.put("imei", DeviceInfo.getImei(context));
            cache.put("imsi", DeviceInfo.getImsi(context));
            cache.put("language", DeviceInfo.getLanguage());
            cache.put("os", DeviceInfo.getOsName());
            cache.put("os_version", DeviceInfo.getOsVersion());
            cache.put("protocol_version", "0.0.2");
            cache.put("resolution", DeviceInfo.getResolution(context));
            cache.put("sdk_type", "hz");
            cache.put("sdk_version", DeviceInfo.getSdkVersion(context));

            // cuid and suid arrive later through this callback, the only place ready becomes true;
            // a null SuidInfo stores empty strings.
            UTApi.getUDID(context, new DeviceInfoCallback() {
                @Override
                public void onResult(SuidInfo suidInfo) {
                    cache.put("cuid", suidInfo != null ? suidInfo.cuid : "");
                    // DeviceUtil.useSecondarySuid picks which suid field is stored.
                    cache.put("suid", suidInfo != null ? (DeviceUtil.useSecondarySuid ? suidInfo.secondarySuid : suidInfo.suid) : "");
                    ready = true;
                }
            });
        }
    }

    /**
     * Loops on the calling thread until the UDID callback has run, then returns the live map
     * itself rather than a copy.
     */
    public static SortedStringMap getCache() {
        while (!ready) {
        }
        return cache;
    }

}
