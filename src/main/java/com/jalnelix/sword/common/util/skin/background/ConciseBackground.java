/*
 * Holds the optional drawing properties of a system-drawn background: fill colour, corners, border
 * and shadow, plus transform and transition settings. Each property stays null until set, and null
 * means unset. getParams writes only the set fields, in a fixed order, under the shared Background
 * keys. Background.parse fills the same fields from those same keys.
 */
package com.jalnelix.sword.common.util.skin.background;

import com.jalnelix.sword.common.util.skin.color.Color;
import com.jalnelix.sword.common.util.skin.transition.Transition;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConciseBackground extends Background implements Serializable {

    /**
     * The host value is the one Background.parse matches to build this class. The path is empty
     * because the host alone identifies the kind.
     */
    private static final String scheme = "system://";
    private static final String host = "conciseBackground";
    private static final String path = "";

    /**
     * Boxed so that null can mean unset. Primitive defaults of zero could not be told apart from
     * an explicit zero and would always be written to the URI.
     */
    private Float translationX = null;
    private Float translationY = null;
    private Float scaleX = null;
    private Float scaleY = null;
    private Float rotation = null;
    private Float alpha = null;
    private Transition transition = null;
    private Color color = null;
    private Float cornerSize = null;
    private Float cornerResist = null;
    private Float borderSize = null;
    private Float borderResist = null;
    private Color borderColor = null;
    private Color shadowColor = null;

    /**
     * Leaves every property null, so getParams returns an empty map. parse uses this constructor
     * before applying query values.
     */
    public ConciseBackground() {
    }

    /**
     * Requires a colour up front and rejects null with IllegalArgumentException. Every other
     * property stays unset.
     */
    public ConciseBackground(final Color color) {
        if (color == null) {
            throw new IllegalArgumentException("color must not null");
        }
        this.color = color;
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

    public Float getTranslationX() {
        return translationX;
    }

    /**
     * Takes a primitive float, so once set the field cannot return to null through a setter and
     * translationX stays in getParams. The other numeric setters share this rule.
     */
    public void setTranslationX(final float translationX) {
        this.translationX = translationX;
    }

    public Float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(final float translationY) {
        this.translationY = translationY;
    }

    public Float getScaleX() {
        return scaleX;
    }

    public void setScaleX(final float scaleX) {
        this.scaleX = scaleX;
    }

    public Float getScaleY() {
        return scaleY;
    }

    public void setScaleY(final float scaleY) {
        this.scaleY = scaleY;
    }

    public Float getRotation() {
        return rotation;
    }

    public void setRotation(final float rotation) {
        this.rotation = rotation;
    }

    public Float getAlpha() {
        return alpha;
    }

    public void setAlpha(final float alpha) {
        this.alpha = alpha;
    }

    public Transition getTransition() {
        return transition;
    }

    public void setTransition(final Transition transition) {
        this.transition = transition;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Accepts null, which clears the colour and drops it from getParams, even on an instance built
     * with the colour-requiring constructor.
     */
    public void setColor(final Color color) {
        this.color = color;
    }

    public Float getCornerSize() {
        return cornerSize;
    }

    public void setCornerSize(final float cornerSize) {
        this.cornerSize = cornerSize;
    }

    public Float getCornerResist() {
        return cornerResist;
    }

    public void setCornerResist(final float cornerResist) {
        this.cornerResist = cornerResist;
    }

    public Float getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(final float borderSize) {
        this.borderSize = borderSize;
    }

    public Float getBorderResist() {
        return borderResist;
    }

    public void setBorderResist(final float borderResist) {
        this.borderResist = borderResist;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(final Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(final Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Builds a new LinkedHashMap on each call, so the caller may change it freely. Insertion order
     * fixes the parameter order handed to Utils.getUri: transform keys first, then transition,
     * colour, corner, border and shadow. With only alpha 0.5 and cornerSize 8 set, the map holds
     * alpha=0.5 then cornerSize=8.0.
     */
    @Override
    public Map<String, Object> getParams() {
        final Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (translationX != null) {
            params.put(Background.KEY_TRANSLATION_X, translationX);
        }
        if (translationY != null) {
            params.put(Background.KEY_TRANSLATION_Y, translationY);
        }
        if (scaleX != null) {
            params.put(Background.KEY_SCALE_X, scaleX);
        }
        if (scaleY != null) {
            params.put(Background.KEY_SCALE_Y, scaleY);
        }
        if (rotation != null) {
            params.put(Background.KEY_ROTATION, rotation);
        }
        if (alpha != null) {
            params.put(Background.KEY_ALPHA, alpha);
        }
        if (transition != null) {
            params.put(Background.KEY_TRANSITION, transition);
        }
        if (color != null) {
            params.put(Background.KEY_COLOR, color);
        }
        if (cornerSize != null) {
            params.put(Background.KEY_CORNER_SIZE, cornerSize);
        }
        if (cornerResist != null) {
            params.put(Background.KEY_CORNER_RESIST, cornerResist);
        }
        if (borderSize != null) {
            params.put(Background.KEY_BORDER_SIZE, borderSize);
        }
        if (borderResist != null) {
            params.put(Background.KEY_BORDER_RESIST, borderResist);
        }
        if (borderColor != null) {
            params.put(Background.KEY_BORDER_COLOR, borderColor);
        }
        if (shadowColor != null) {
            params.put(Background.KEY_SHADOW_COLOR, shadowColor);
        }
        return params;
    }
}
