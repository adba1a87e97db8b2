/*
 * Base for dividers that are written to and read from URI strings. Subclasses supply scheme, host,
 * path and parameters; getUri hands them to Utils.getUri, and toString returns the same text.
 * parse goes the other way: it recognises only the concise form and returns null for anything
 * else.
 */
package com.jalnelix.sword.common.util.skin.divider;

import com.jalnelix.sword.common.util.skin.IUri;
import android.net.Uri;
import com.jalnelix.sword.common.util.skin.color.Color;
import com.jalnelix.sword.common.util.skin.util.Utils;

import java.io.Serializable;

public abstract class Divider implements IUri, Serializable {

    protected static final String KEY_COLOR = "color";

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

    public static Divider parse(String uri) {
        Divider divider = null;
        if (null != uri && 0 != uri.length()) {
            Uri skinUri = Uri.parse(uri);
            // scheme
            String scheme = skinUri.getScheme();
            if (null != scheme && 6 == scheme.length() && scheme.regionMatches(0, "system", 0, 6)) {
                // host
                String host = skinUri.getHost();
                if (null != host && 14 == host.length() && host.regionMatches(0, "conciseDivider", 0, 14)) {
                    // A ConciseDivider is built only when Color.parse yields a colour, because its
                    // constructor rejects null.
                    Color color = Color.parse(skinUri.getQueryParameter(KEY_COLOR));
                    if (null != color) {
                        divider = new ConciseDivider(color);
                    }
                }
            }
        }
        return divider;
    }

}
