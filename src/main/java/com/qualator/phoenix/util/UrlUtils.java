/*
 * Normalises URLs for lookups: stripScheme drops the scheme prefix and stripQuery cuts off the
 * query string.
 */
package com.qualator.phoenix.util;

import android.text.TextUtils;

import com.fenvolin.util.UrlParser;

/**
 * url 处理工具
 */
public final class UrlUtils {

    /**
     * 去除scheme
     */
    public static String stripScheme(String url) {
        String pre = UrlParser.scheme(url);
        if (!TextUtils.equals("://", pre)) {
            url = url.replace(pre + "://", "");
        } else {
            url = url.replace("://", "");
        }
        return url;
    }

    /**
     * 去除query参数
     */
    public static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int qIndex = url.indexOf("?");
        // A '?' at index 0 is left in place, so '?x=1' comes back unchanged, while 'a.com/p?x=1'
        // becomes 'a.com/p'.
        if (qIndex > 0 && qIndex < url.length()) {
            url = url.substring(0, qIndex);
        }
        return url;
    }

}
