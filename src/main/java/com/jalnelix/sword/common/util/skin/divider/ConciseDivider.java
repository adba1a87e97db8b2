package com.jalnelix.sword.common.util.skin.divider;

import com.jalnelix.sword.common.util.skin.color.Color;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConciseDivider extends Divider implements Serializable {
    private Color color;

    public ConciseDivider() {
    }

    public ConciseDivider(Color color) {
        if (null == color) {
            throw new IllegalArgumentException("color must not null");
        }
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    private static final String scheme = "system://";
    private static final String host = "conciseDivider";
    private static final String path = "";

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
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // With no colour the map stays empty, and the URI then carries no colour parameter, which
        // Divider.parse needs to rebuild a divider.
        if (null != color) {
            map.put(KEY_COLOR, color);
        }
        return map;
    }
}
