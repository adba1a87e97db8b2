/*
 * Describes a system background with transform, transition, colour and corner settings but no
 * border or shadow, each null until set. It has only the default constructor, so every instance
 * starts with an empty parameter map. Background.parse selects it for the transparentBackground
 * host and fills its fields from ten query keys, and getParams writes them back under the same
 * names.
 */
package com.jalnelix.sword.common.util.skin.background;

import com.jalnelix.sword.common.util.skin.color.Color;
import com.jalnelix.sword.common.util.skin.transition.Transition;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransparentBackground extends Background implements Serializable {

    /**
     * The host value is the one Background.parse matches to build this class. The path stays empty
     * because the host alone identifies the kind.
     */
    private static final String scheme = "system://";
    private static final String host = "transparentBackground";
    private static final String path = "";

    /**
     * Boxed so that null means unset and keeps the key out of getParams; an explicit 0 is still
     * written.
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
     * The argument is a primitive float, so a value set through any float setter here cannot be
     * cleared back to null.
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
     * Accepts null, which drops the color key from getParams.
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

    /**
     * Builds a fresh LinkedHashMap on each call, so the sequence of checks below fixes the order
     * of keys handed to Utils.getUri. For example, with rotation 90 and a color set, rotation
     * comes first and color second, whatever order the setters were called in.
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
        return params;
    }
}
