package com.qualator.httpdns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qualator.httpdns.cache.DnsCache;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.network.NetworkDetector;
import com.qualator.httpdns.util.LogUtil;

/**
 * Listens for connectivity broadcasts and rebuilds the HttpDns caches when the network key from
 * NetworkDetector changes. The first broadcast only records a baseline key. Each later broadcast
 * refreshes the detector and compares the keys. Only when the key has changed and a network is
 * connected does it store the new key and clear and refresh the caches.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance in the process shares one baseline; it stays null until
     * the first connectivity broadcast.
     */
    private static String lastNetworkState = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null) {
                return;
            }

            // A null intent throws here and is swallowed by the catch below.
            if (!TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            if (lastNetworkState == null) {
                lastNetworkState = NetworkDetector.getInstance(context).getNetworkKey();
                LogUtil.log("[NetworkStateReceiver]=>onReceive()=>current sp and network => " + lastNetworkState);
            } else {
                // The detector is refreshed before the key is read, so the comparison uses the new
                // network rather than a value cached earlier.
                NetworkDetector.getInstance(context).refresh();
                String currentState = NetworkDetector.getInstance(context).getNetworkKey();
                // A null key is never stored, so it cannot replace a valid baseline.
                if (currentState != null && !currentState.equals(lastNetworkState)) {
                    if (isNetworkConnected(context)) {
                        LogUtil.log("[NetworkStateReceiver]=>onReceive()=>sp or network changed ,now clean all cache and refresh cache => " + lastNetworkState);
                        // While disconnected the baseline is left unchanged, so the same change is
                        // detected again on the next broadcast after the device reconnects.
                        lastNetworkState = currentState;
                        refreshCache();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when the lookup
     * throws.
     */
    public boolean isNetworkConnected(Context context) {
        boolean isConnect = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                isConnect = true;
            } else {
                isConnect = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isConnect = false;
        }
        return isConnect;
    }

    /**
     * Both the CoreDNS cache and its DnsCache are emptied before refreshCache runs, so the refresh
     * does not find entries from the previous network.
     */
    public void refreshCache() {
        //清空缓存并重新刷新
        CoreDNS.getInstance().clearCache();
        DnsCache dnsCache = CoreDNS.getInstance().getDnsCache();
        if (dnsCache != null) {
            dnsCache.clear();
        }
        CoreDNS.getInstance().refreshCache();
    }

}
