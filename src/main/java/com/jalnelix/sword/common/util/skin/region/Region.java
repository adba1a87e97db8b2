/*
 * Base for regions that are written to and read from URI strings. Subclasses supply scheme, host,
 * path and parameters, and getUri and toString both return the Utils.getUri result. parse picks a
 * subclass from the scheme: "system" with host "conciseRegion" gives a ConciseRegion filled from
 * its query, "file" with no host gives a CustomRegion, and everything else returns null.
 */
package com.jalnelix.sword.common.util.skin.region;

import com.jalnelix.sword.common.util.skin.IUri;
import android.net.Uri;
import com.jalnelix.sword.common.util.skin.color.Color;
import com.jalnelix.sword.common.util.skin.util.Utils;

import java.io.Serializable;

public abstract class Region implements IUri, Serializable {

    protected static final String KEY_COLOR = "color";

    protected static final String KEY_CORNER_SIZE = "cornerSize";

    protected static final String KEY_FONT = "font";

    /**
     * 获取uri
     */
    @Override
    public final String getUri() {
        return Utils.getUri(getScheme(), getHost(), getPath(), getParams());
    }

    /**
     * 获取uri
     */
    @Override
    public final String toString() {
        return getUri();
    }

    /**
     * 转换
     */
    public static Region parse(String uri) {
        Region region = null;
        if (null != uri && 0 != uri.length()) {
            // Uri.parse does not throw on malformed text. Missing parts come back as null, and the
            // checks below then fall through to a null result.
            Uri skinUri = Uri.parse(uri);
            // scheme
            String scheme = skinUri.getScheme();
            if (null != scheme) {
                // This is an exact, case-sensitive match on "system", so a scheme of "System"
                // matches neither branch.
                if (6 == scheme.length() && scheme.regionMatches(0, "system", 0, 6)) {
                    // host
                    String host = skinUri.getHost();
                    if (null != host && 13 == host.length() && host.regionMatches(0, "conciseRegion", 0, 13)) {
                        // Created before the parameters are read, so a concise region is returned
                        // even with no colour, corner size or font present.
                        ConciseRegion map = new ConciseRegion();
                        region = map;
                        // color
                        Color color = Color.parse(skinUri.getQueryParameter(KEY_COLOR));
                        if (null != color) {
                            map.setColor(color);
                        }
                        // cornerSize
                        String cornerSize = skinUri.getQueryParameter(KEY_CORNER_SIZE);
                        // An empty cornerSize is skipped. A non-numeric one makes Float.parseFloat
                        // throw NumberFormatException out of parse.
                        if (null != cornerSize && 0 < cornerSize.length()) {
                            map.setCornerSize(Float.parseFloat(cornerSize));
                        }
                        // font
                        String font = skinUri.getQueryParameter(KEY_FONT);
                        if (null != font && 0 < font.length()) {
                            map.setFont(font);
                        }
                    }
                } else if (4 == scheme.length() && scheme.regionMatches(0, "file", 0, 4)) {
                    // host
                    String host = skinUri.getHost();
                    if (null == host || 0 == host.length()) {
                        String path = skinUri.getPath();
                        if (null != path && 0 != path.length()) {
                            region = new CustomRegion(path);
                        }
                    }
                }
            }
        }
        return region;
    }

}
