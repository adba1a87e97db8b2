/*
 * Describes a background drawn from a file path, with optional transform, transition, fit mode and
 * full mode settings, each null until set. getParams writes only the set fields under the shared
 * Background keys. Background.parse builds this class from a file URI with an empty host and takes
 * the path from that URI.
 */
package com.jalnelix.sword.common.util.skin.background;

import com.jalnelix.sword.common.util.skin.fitmode.FitMode;
import com.jalnelix.sword.common.util.skin.transition.Transition;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomBackground extends Background implements Serializable {

    private static final String scheme = "file://";
    private static final String host = "";

    /**
     * Null only after the no-argument constructor or setPath(null); getPath then returns null to
     * getUri.
     */
    private String path = null;

    private Float translationX = null;
    private Float translationY = null;
    private Float scaleX = null;
    private Float scaleY = null;
    private Float rotation = null;
    private Float alpha = null;
    private Transition transition = null;
    private FitMode fitMode = null;
    /**
     * A boxed Boolean, so null means unset and is kept apart from an explicit false.
     */
    private Boolean fullMode;

    public CustomBackground() {
    }

    /**
     * Rejects a null path with IllegalArgumentException. An empty string is accepted here,
     * although parse never produces one.
     */
    public CustomBackground(final String path) {
        if (path == null) {
            throw new IllegalArgumentException("path must not null");
        }
        this.path = path;
    }

    /**
     * Unlike the constructor, performs no null check.
     */
    public void setPath(final String path) {
        this.path = path;
    }

    public Float getTranslationX() {
        return translationX;
    }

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

    public FitMode getFitMode() {
        return fitMode;
    }

    public void setFitMode(final FitMode fitMode) {
        this.fitMode = fitMode;
    }

    public Boolean getFullMode() {
        return fullMode;
    }

    /**
     * Takes a boxed Boolean, so unlike the float setters it can clear the value back to unset when
     * passed null.
     */
    public void setFullMode(final Boolean fullMode) {
        this.fullMode = fullMode;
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
     * Returns a new insertion-ordered map on each call. The path is not part of it, since getUri
     * receives the path separately through getPath. With only fitMode and fullMode false set, the
     * map holds those two entries in that order.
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
        if (fitMode != null) {
            params.put(Background.KEY_FIT_MODE, fitMode);
        }
        if (fullMode != null) {
            params.put(Background.KEY_FULL_MODE, fullMode);
        }
        return params;
    }
}
