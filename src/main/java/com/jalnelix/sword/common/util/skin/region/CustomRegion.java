package com.jalnelix.sword.common.util.skin.region;

import java.io.Serializable;
import java.util.Map;

public class CustomRegion extends Region implements Serializable {
    /**
     * 路径
     */
    private String path = null;

    public CustomRegion() {
    }

    /**
     * path 路径
     */
    public CustomRegion(String path) {
        // Only this constructor rejects a null path; setPath stores any value.
        if (null == path) {
            throw new IllegalArgumentException("path must not null");
        }
        this.path = path;
    }

    /**
     * path 路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    private static final String scheme = "file://";
    private static final String host = "";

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

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
