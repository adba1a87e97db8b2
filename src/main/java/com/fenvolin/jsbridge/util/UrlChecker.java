/*
 * Decides whether a URL may use the bridge by matching it against a regex from the config centre,
 * or a built-in default. When the manager has URL checking turned off, every URL is allowed.
 */
package com.fenvolin.jsbridge.util;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.jsbridge.JsBridgeManager;
import com.qualator.configcenter.ConfigManager;

import java.util.regex.Pattern;

public class UrlChecker {

    /**
     * Matches http or https, any number of subdomain labels, then one of the listed labels
     * followed by .example as the end of the host; after the host only a path, query, fragment or
     * port separator may follow.
     */
    private static String DEFAULT_PATTERN = "^(http|https)://([^/\\?#]+\\.)*((storefront|shopapp|marketapp|mallapp|imgcdn)\\.example)([\\?|#|/|:].*)?$";

    public static boolean isUrlAllowed(String url) {
        boolean isAllowed = true;
        if(!JsBridgeManager.getInstance().isUrlCheckEnabled()) {
            return isAllowed;
        }

        if(!TextUtils.isEmpty(url)) {
            // A pattern set in config under "wdURLPattern" replaces the default entirely.
            String pattern = ConfigManager.getInstance().get("wdURLPattern", null);
            String validRegex = TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern;
            // Pattern.matches needs the whole URL to match, not just a part; null or empty URLs
            // are rejected before this line.
            isAllowed = Pattern.matches(validRegex, url);
            Log.w("WDJSBridgeUrlCheck", "url:" + url + " isInWhiteList:" + isAllowed);
        } else {
            isAllowed = false;
        }
        return isAllowed;
    }

}
