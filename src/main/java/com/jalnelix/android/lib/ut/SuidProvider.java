/*
 * Registers the device's suid with StatSdk and reads device identity, running the fetches on
 * ExecutorHelper's background threads. initSuid stores the received value in the DeviceInfo cache
 * under "suid". ParamRecord.toParamString reads that same key when it builds each record, so
 * records built before the callback fires carry whatever the key held earlier. fetchDeviceInfo
 * passes the fetched SuidInfo straight to its callback on the worker thread.
 */
package com.jalnelix.android.lib.ut;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.device.DeviceUtil;
import com.fenvolin.lib.device.StatSdk;
import com.fenvolin.lib.device.SuidFetcher;
import com.fenvolin.lib.device.SuidInfo;
import com.jalnelix.android.lib.ut.util.DeviceInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 说明：负责suid的注册以及设备信息的获取。
 */
final class SuidProvider {

    /**
     * volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile SuidProvider instance = null;


    static SuidProvider getInstance() {
        if (instance == null) {
            synchronized (SuidProvider.class) {
                if (instance == null) {
                    instance = new SuidProvider();
                }
            }
        }
        return instance;
    }

    private SuidProvider() {

    }

    void initSuid(final Context context, final String appkey,final boolean isDebug) {
        // Debug mode is set on the caller's thread before the fetch task is queued, so the fetch
        // already runs with it.
        StatSdk.setDebug(isDebug);
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                StatSdk.fetchSuid(context, appkey, new SuidFetcher.SuidListener() {
                    @Override
                    public void onSuidReceived(SuidInfo suidInfo, JSONObject jsonObject) {
                        // The cache is written only when suidInfo is non-null and its suid field
                        // is non-empty; an empty suid leaves the cache untouched.
                        if (suidInfo != null && !TextUtils.isEmpty(suidInfo.suid)) {
                            // When DeviceUtil.useSuidTag is set, suidTag is cached instead,
                            // although only suid was checked for emptiness.
                            String suidValue = DeviceUtil.useSuidTag ? suidInfo.suidTag : suidInfo.suid;
                            DeviceInfo.getCache().put("suid", suidValue);
                        }
                    }

                    @Override
                    public void onParamsReceived(Map<String, String> map) {
                        // 无需处理
                    }
                });
            }
        });
    }

    /**
     * 获取设备信息。
     * @param context 上下文context。
     * @param callback 回调。
     */
    public void fetchDeviceInfo(final Context context, final DeviceInfoCallback callback) {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                SuidInfo suidInfo = SuidFetcher.getSuidInfo(context);
                // A null callback still costs a full fetch, and the result is dropped; a non-null
                // callback runs on the executor thread, not the main thread.
                if (callback != null) {
                    callback.onResult(suidInfo);
                }
            }
        });
    }

    public String getDeviceId(Context context) {
        // A null context returns null before DeviceUtil is reached.
        return context == null ? null : DeviceUtil.getDeviceId(context);
    }

}
