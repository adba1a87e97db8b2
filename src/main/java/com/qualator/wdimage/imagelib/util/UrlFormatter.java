/*
 * Appends the requested size as w and h query parameters to HTTP and HTTPS image URLs when URL
 * formatting is on. Any other URI comes back as its plain string.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.view.View;

import com.qualator.wdimage.imagelib.ImageComponent;
import com.qualator.wdimage.imagelib.fetch.ImageUrlFormat;

/**
 * 动态图片地址：开启 ImageConfig.urlFormat 时给网络图片地址加上要的宽高（w、h 参数），
 * 宽高取自 format，未给出时取 view 的尺寸；已带 w/h 的地址不再改。
 */
public class UrlFormatter {

    public static String format(View view, Uri uri, ImageUrlFormat format) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // It leaves the URL alone when formatting is off, when the scheme is not http or https,
        // when the URI is opaque, or when the URL already has w or h, so calling it twice adds
        // nothing more.
        if (!ImageComponent.getInstance().isUrlFormat()
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                || !uri.isHierarchical()
                || uri.getQueryParameter("w") != null || uri.getQueryParameter("h") != null) {
            return uri.toString();
        }
        int width = format != null ? format.getWidth() : 0;
        int height = format != null ? format.getHeight() : 0;
        // The view is used only when format gives neither size. With format 0x0 and a 300x200
        // view, the result ends in w=300&h=200. With format 300x0, only w=300 is added and the
        // view is not read.
        if (width <= 0 && height <= 0 && view != null) {
            width = view.getWidth();
            height = view.getHeight();
        }
        Uri.Builder builder = uri.buildUpon();
        // Sizes of 0 or less are left out. A view measured before layout, at 0x0, therefore leaves
        // the URL without size parameters.
        if (width > 0) {
            builder.appendQueryParameter("w", String.valueOf(width));
        }
        if (height > 0) {
            builder.appendQueryParameter("h", String.valueOf(height));
        }
        return builder.build().toString();
    }
}
