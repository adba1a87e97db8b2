package com.jalnelix.sword.common.util.skin.sound;

import java.io.Serializable;
import java.util.Map;

/**
 * 自定义声音
 */
public class CustomSound extends Sound implements Serializable {

    /**
     * The scheme already carries the "://" separator, so Utils.getUri appends host and path
     * directly after it.
     */
    private final static String scheme = "file://";
    private final static String host = "";
    private String path = null;

    public CustomSound() {
    }

    /**
     * Rejects null, but setPath and the no-arg constructor can still leave the path null.
     */
    public CustomSound(String path) {

        if (path == null) {

            throw new IllegalArgumentException("path must not null");
        }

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
     * No query parameters, so the URI ends at the path.
     */
    @Override
    public Map<String, Object> getParams() {

        return null;
    }
}
