/*
 * Image source of a frame, limited to a local file path; it reports a fixed scheme and empty host,
 * carries no parameters, and its string form comes from Utils.getUri. parse accepts only URIs with
 * the "file" scheme and no host.
 */
package com.jalnelix.sword.common.util.skin.animation.frame;

import com.jalnelix.sword.common.util.skin.IUri;
import android.net.Uri;
import com.jalnelix.sword.common.util.skin.util.Utils;

import java.io.Serializable;
import java.util.Map;

public class FrameSrc implements IUri, Serializable {

    private static final String scheme = "file://";

    private static final String host = "";

    private String path;

    public FrameSrc(String path) {
        this.path = path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * Returns null rather than an empty map, so Utils.getUri receives null parameters for every
     * FrameSrc.
     */
    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    public final String getUri() {
        return Utils.getUri(
                getScheme(),
                getHost(),
                getPath(),
                getParams()
        );
    }

    @Override
    public final String toString() {
        return getUri();
    }

    public static FrameSrc parse(String src) {

        // checks.  判断
        if (src == null || src.length() == 0) {
            return null;
        }

        Uri skinUri = Uri.parse(src);

        // checks.
        String scheme = skinUri.getScheme();
        // Case-sensitive exact match on "file".
        if (scheme == null || scheme.length() != "file".length() || !scheme.regionMatches(0, "file", 0, "file".length())) {
            return null;
        }

        // checks.
        String host = skinUri.getHost();
        if (host != null && host.length() != 0) {
            return null;
        }

        // checks.
        String path = skinUri.getPath();
        if (path == null || path.length() == 0) {
            return null;
        }

        // Only the path is kept; other parts of the URI are dropped.
        return new FrameSrc(path);
    }

}
