/*
 * Splits the scheme off a url.
 */
package com.fenvolin.util;

/**
 * url 的拆分
 */
public class UrlParser {

    /**
     * "https://a.b/c" 的 scheme 是 "https"；没有 "://" 时返回空串
     */
    public static String scheme(String url) {
        int index = url == null ? -1 : url.indexOf("://");
        // The check index > 0 also rejects a leading separator, so "://x" and null both give "".
        return index > 0 ? url.substring(0, index) : "";
    }
}
