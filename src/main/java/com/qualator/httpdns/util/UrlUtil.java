/*
 * Extracts the host part from a URL.
 */
package com.qualator.httpdns.util;

import android.net.Uri;

public class UrlUtil {

    /**
     * The host of a URL, or the text itself when it is already a bare host.
     */
    public static String getHost(String url) {
        if (url == null || !url.contains("://")) {
            return url;
        }
        return Uri.parse(url).getHost();
    }
}
