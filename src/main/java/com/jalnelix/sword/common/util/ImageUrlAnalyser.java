/*
 * Reads a picture's width and height from a "_WxH" or "-WxH" suffix at the end of its file name,
 * with an optional extension after it.
 */
package com.jalnelix.sword.common.util;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从图片地址里读出图片尺寸
 */
public class ImageUrlAnalyser {

    /**
     * 文件名末尾的 "_宽x高"，如 ".../abc_800x600.jpg"
     */
    private static final Pattern SIZE = Pattern.compile("[_-](\\d+)x(\\d+)(\\.\\w+)?$");

    /**
     * 读到正的宽高时写入 wh[0]、wh[1] 并返回 true
     */
    public static boolean parseImageSize(String url, int[] wh) {
        if (url == null) {
            return false;
        }
        // Only the last path segment is examined, so a query such as "?w=1" after
        // "abc_800x600.jpg" does not hide the size.
        String name = Uri.parse(url).getLastPathSegment();
        Matcher m = name == null ? null : SIZE.matcher(name);
        if (m == null || !m.find()) {
            return false;
        }
        try {
            int w = Integer.parseInt(m.group(1));
            int h = Integer.parseInt(m.group(2));
            if (w <= 0 || h <= 0) {
                return false;
            }
            wh[0] = w;
            wh[1] = h;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
