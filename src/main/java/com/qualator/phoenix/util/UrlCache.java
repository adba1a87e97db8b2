/*
 * Records which URLs have been cached, in a private SharedPreferences file 'urlCache' keyed by the
 * URL without its query. The single instance comes from a lazy holder class. Its prefs are opened
 * from the Application on the first call to markCached or isCached. While no Application is
 * available, prefs stay null, markCached does nothing and isCached returns false.
 */
package com.qualator.phoenix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.AppInfo;

/**
 * Url Cache
 */
public class UrlCache {
    private SharedPreferences prefs;

    private UrlCache() {
    }

    public static UrlCache getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static UrlCache instance = new UrlCache();
    }

    private void initPrefs(Context context) {
        if (context == null) {
            context = AppInfo.getApplication();
        }
        if (context != null) {
            this.prefs = context.getSharedPreferences("urlCache",
                    Context.MODE_PRIVATE);
        }
    }

    public void markCached(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = UrlUtils.stripQuery(url);
            if (prefs == null) {
                // The first call initialises prefs before the url is recorded.
                initPrefs(AppInfo.getApplication());
            }
            if (prefs != null) {
                // isCached checks only that the key exists, not its value '0'. 'a.com/p?x=1' and
                // 'a.com/p?y=2' share the key 'a.com/p'.
                prefs.edit().putString(url, "0").apply();
            }
        }
    }

    public boolean isCached(String url) {
        boolean cached = false;
        if (!TextUtils.isEmpty(url)) {
            url = UrlUtils.stripQuery(url);
            if (prefs == null) {
                // Likewise the first lookup initialises prefs before checking the url.
                initPrefs(AppInfo.getApplication());
            }
            if (prefs != null) {
                cached = prefs.contains(url);
            }
        }
        return cached;
    }

}
