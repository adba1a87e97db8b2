/*
 * Local-file animation holding a path and an optional cover flag; it supplies the parts that
 * Animation joins into its URI string.
 */
package com.jalnelix.sword.common.util.skin.animation;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomAnimation extends Animation implements Serializable {

    private static final String scheme = "file://";

    private static final String host = "";

    private String path;
    /**
     * Null means the flag was never set, which keeps it out of the parameter map.
     */
    private Boolean cover;

    public CustomAnimation(String path) {
        this.path = path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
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
     * Builds a new map on each call, empty when cover is unset and otherwise holding just the
     * cover entry.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        if (cover != null) {
            params.put(KEY_COVER, cover);
        }
        return params;
    }

}
