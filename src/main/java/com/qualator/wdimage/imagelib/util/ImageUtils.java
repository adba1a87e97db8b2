/*
 * Static helpers that normalise image URIs, read the configured User-Agent and log how a fetch
 * ended.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;

import com.qualator.wdimage.imagelib.ImageComponent;

/**
 * 图片地址的规整、网络请求的 User-Agent 和取图结果的记录
 */
public class ImageUtils {

    /**
     * "//host/a.jpg" 补成 https，"/sdcard/a.jpg" 补成 file uri，其余原样返回
     */
    public static Uri normalizeUri(Uri uri) {
        // A null URI, or one that already has a scheme, is returned as it is.
        if (uri == null || uri.getScheme() != null) {
            return uri;
        }
        String s = uri.toString();
        // "//" has to be tested before "/", since every "//" URI also starts with "/".
        if (s.startsWith("//")) {
            return Uri.parse("https:" + s);
        }
        if (s.startsWith("/")) {
            return Uri.fromFile(new java.io.File(s));
        }
        // Relative paths such as "a.jpg" are left unchanged.
        return uri;
    }

    public static String getUserAgent() {
        // The value comes straight from ImageComponent's userAgent field.
        return ImageComponent.getInstance().userAgent;
    }

    /**
     * @param originalUrl 调用方给出的地址（未改写过时为 null）
     * @param url         实际请求的地址
     */
    public static void reportCancel(String originalUrl, String url) {
        ImageLogger.log("ImageFetch", "cancel " + pick(originalUrl, url));
    }

    public static void reportFailure(String originalUrl, String url, String errorCode, String message) {
        ImageLogger.log("ImageFetch", "fail " + pick(originalUrl, url) + " code=" + errorCode + " " + message);
    }

    /**
     * @param size   字节数
     * @param costMs 从提交到完成的毫秒数
     */
    public static void reportSuccess(String size, String costMs, String originalUrl, String url, String retries) {
        // retries is accepted but not logged.
        ImageLogger.log("ImageFetch", "ok " + pick(originalUrl, url) + " size=" + size + " cost=" + costMs + "ms");
    }

    /**
     * With originalUrl "a" and url "b" it gives "a -> b". An empty or null originalUrl gives just
     * "b".
     */
    private static String pick(String originalUrl, String url) {
        return TextUtils.isEmpty(originalUrl) ? url : originalUrl + " -> " + url;
    }
}
