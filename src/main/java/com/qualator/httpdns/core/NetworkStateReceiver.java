/*
 * NetworkStateReceiver handles the connectivity broadcasts that CoreDNS.init registers it for. It
 * compares the network state string from NetworkStore with the last one it saw, and when the state
 * changes it wipes the stored server IP and the domain cache. If the new network is connected, it
 * also calls preLoadAll to refill the cache for white-listed domains.
 */
package com.qualator.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qualator.httpdns.cache.DomainCache;
import com.qualator.httpdns.network.NetworkStore;
import com.qualator.httpdns.util.LogUtil;

/**
 * 网络切换处理类
 */
class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance in the process shares the last state; null means no
     * broadcast has been handled yet.
     */
    private static String sLastNetworkState = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null) {
                return;
            }

            if (!TextUtils.equals(intent.getAction(),
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            // The first broadcast only records the state and clears nothing; it reads the state
            // without calling refresh first, unlike later broadcasts.
            if (sLastNetworkState == null) {
                // 第一次，进行赋值
                sLastNetworkState = NetworkStore
                        .getInstance(context).getNetworkState();
                LogUtil
                        .log(
                                "[NetworkStateReceiver]=>onReceive()=>"
                                        + "current sp and network => "
                                        + sLastNetworkState);
                return;
            }

            // 重新更新
            NetworkStore.getInstance(context).refresh();
            String now = NetworkStore
                    .getInstance(context).getNetworkState();

            // 为空或相同，直接返回
            if (now == null) {
                return;
            }
            if (now.equals(sLastNetworkState)) {
                return;
            }

            // The new state is saved before anything is cleared, so even if clearing throws, this
            // network counts as seen.
            sLastNetworkState = now;

            if (isNetworkConnected(context)) {
                LogUtil
                        .log(
                                "[NetworkStateReceiver]=>onReceive()=>sp or network changed"
                                        + " ,now clean all cache and refresh cache => "
                                        + sLastNetworkState);
                clearCacheAndReload();
            } else {
                LogUtil
                        .log(
                                "[NetworkStateReceiver]=>onReceive()=>sp or network changed"
                                        + " ,now clean all cache => "
                                        + sLastNetworkState);
                clearCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkConnected(Context context) {
        // A missing ConnectivityManager, no active network or any exception all count as not
        // connected.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 网络可用时清除缓存并重新加载
     */
    public void clearCacheAndReload() {
        // The server IP and the domain cache are cleared before preLoadAll, so the preload finds
        // every white host missing and fetches all of them, including the resolve server's host.
        CoreDNS.getInstance().clearServerCache();
        DomainCache cache = CoreDNS.getInstance().getCache();
        if (cache != null) {
            cache.clear();
        }

        CoreDNS.getInstance().preLoadAll();
    }

    /**
     * 网络不可用时清除缓存
     */
    public void clearCache() {
        // Does not preload, because there is no connection; the next change to a connected network
        // reloads the cache.
        CoreDNS.getInstance().clearServerCache();

        DomainCache cache = CoreDNS.getInstance().getCache();
        if (cache != null) {
            cache.clear();
        }
    }
}
