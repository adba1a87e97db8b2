package com.jalnelix.sword.common.util.skin.region;

import com.jalnelix.sword.common.util.skin.color.Color;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConciseRegion extends Region implements Serializable {
    private Color color;
    private Float cornerSize;
    private String font = null;

    public ConciseRegion() {
    }

    /**
     * color 颜色, cornerSize 圆角大小
     */
    public ConciseRegion(Color color, float cornerSize) {
        if (null == color) {
            throw new IllegalArgumentException("color must not null");
        }
        this.color = color;
        this.cornerSize = cornerSize;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Float getCornerSize() {
        return cornerSize;
    }

    public void setCornerSize(float cornerSize) {
        this.cornerSize = cornerSize;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    private static final String scheme = "system://";
    private static final String host = "conciseRegion";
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
        // Keys are added only for set fields, in the order color, cornerSize, font, which
        // LinkedHashMap keeps. A colour with corner size 4 and no font gives only color and
        // cornerSize=4.0.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (null != color) {
            map.put(KEY_COLOR, color);
        }
        if (null != this.cornerSize) {
            map.put(KEY_CORNER_SIZE, cornerSize);
        }
        if (null != this.font) {
            map.put(KEY_FONT, font);
        }
        return map;
    }
}
