/*
 * Turns skin background URI strings into typed background objects, and turns those objects back
 * into strings. parse reads the scheme and host of an Android Uri to pick one of three concrete
 * kinds. A helper for that kind then copies each recognised, non-empty query parameter onto a
 * fresh instance through its setters. The reverse direction is getUri, which passes the subclass's
 * scheme, host, path and parameter map to Utils.getUri. The KEY_ constants are shared by both
 * directions, so a parameter written by a subclass's getParams is read back under the same name.
 */
package com.jalnelix.sword.common.util.skin.background;

import com.jalnelix.sword.common.util.skin.IUri;
import android.net.Uri;
import com.jalnelix.sword.common.util.skin.color.Color;
import com.jalnelix.sword.common.util.skin.fitmode.FitMode;
import com.jalnelix.sword.common.util.skin.transition.Transition;
import com.jalnelix.sword.common.util.skin.util.Utils;

import java.io.Serializable;

/**
 * Base of the three background kinds. Subclasses supply getScheme, getHost, getPath and getParams
 * from IUri, and this class fixes how those values become a string.
 */
public abstract class Background implements IUri, Serializable {

    /**
     * Query parameter names used both by the parse helpers here and by every subclass's getParams.
     * Renaming one changes the written URI and also what parse accepts, so stored URIs that use
     * the old name would stop setting that property.
     */
    protected static final String KEY_TRANSLATION_X = "translationX";
    protected static final String KEY_TRANSLATION_Y = "translationY";
    protected static final String KEY_SCALE_X = "scaleX";
    protected static final String KEY_SCALE_Y = "scaleY";
    protected static final String KEY_ROTATION = "rotation";
    protected static final String KEY_ALPHA = "alpha";
    protected static final String KEY_TRANSITION = "transition";
    protected static final String KEY_FIT_MODE = "fitMode";
    protected static final String KEY_FULL_MODE = "fullMode";
    protected static final String KEY_COLOR = "color";
    protected static final String KEY_CORNER_SIZE = "cornerSize";
    protected static final String KEY_CORNER_RESIST = "cornerResist";
    protected static final String KEY_BORDER_SIZE = "borderSize";
    protected static final String KEY_BORDER_RESIST = "borderResist";
    protected static final String KEY_BORDER_COLOR = "borderColor";
    protected static final String KEY_SHADOW_COLOR = "shadowColor";

    /**
     * Final, so no subclass can change how its scheme, host, path and parameters are combined.
     */
    @Override
    public final String getUri() {
        return Utils.getUri(getScheme(), getHost(), getPath(), getParams());
    }

    /**
     * Returns the same text as getUri, so logging or string concatenation shows the URI form.
     */
    @Override
    public final String toString() {
        return getUri();
    }

    public static Background parse(final String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        // Uri.parse does not validate its input. A malformed string gives a null scheme or host,
        // which falls through to the null result below.
        final Uri skinUri = Uri.parse(uri);
        final String scheme = skinUri.getScheme();
        Background result = null;
        if (scheme != null) {
            if (scheme.length() == 6 && scheme.regionMatches(0, "system", 0, 6)) {
                final String host = skinUri.getHost();
                if (host != null) {
                    // Within the system scheme the host names the kind. Any other host, such as a
                    // misspelt one, leaves result null.
                    if (host.length() == 17 && host.regionMatches(0, "conciseBackground", 0, 17)) {
                        result = parseConciseBackground(skinUri);
                    } else if (host.length() == 21 && host.regionMatches(0, "transparentBackground", 0, 21)) {
                        result = parseTransparentBackground(skinUri);
                    }
                }
            } else if (scheme.length() == 4 && scheme.regionMatches(0, "file", 0, 4)) {
                // A file URI maps to a CustomBackground only when its host is present but empty
                // and its path is non-empty. A file URI that names a host is rejected.
                final String host = skinUri.getHost();
                if (host != null) {
                    if (host.length() == 0) {
                        final String path = skinUri.getPath();
                        if (path != null && path.length() != 0) {
                            result = parseCustomBackground(skinUri);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads all fourteen ConciseBackground keys up front. Absent keys come back null from
     * getQueryParameter, and empty values such as alpha= are skipped. Those properties stay null
     * and are left out of getParams later.
     */
    private static ConciseBackground parseConciseBackground(final Uri skinUri) {
        final String translationX = skinUri.getQueryParameter(KEY_TRANSLATION_X);
        final String translationY = skinUri.getQueryParameter(KEY_TRANSLATION_Y);
        final String scaleX = skinUri.getQueryParameter(KEY_SCALE_X);
        final String scaleY = skinUri.getQueryParameter(KEY_SCALE_Y);
        final String rotation = skinUri.getQueryParameter(KEY_ROTATION);
        final String alpha = skinUri.getQueryParameter(KEY_ALPHA);
        final String transition = skinUri.getQueryParameter(KEY_TRANSITION);
        final String color = skinUri.getQueryParameter(KEY_COLOR);
        final String cornerSize = skinUri.getQueryParameter(KEY_CORNER_SIZE);
        final String cornerResist = skinUri.getQueryParameter(KEY_CORNER_RESIST);
        final String borderSize = skinUri.getQueryParameter(KEY_BORDER_SIZE);
        final String borderResist = skinUri.getQueryParameter(KEY_BORDER_RESIST);
        final String borderColor = skinUri.getQueryParameter(KEY_BORDER_COLOR);
        final String shadowColor = skinUri.getQueryParameter(KEY_SHADOW_COLOR);
        final ConciseBackground conciseBackground = new ConciseBackground();
        // Float.parseFloat throws NumberFormatException for text that is not a number, for example
        // scaleX=big. That exception leaves parse rather than being turned into a null result;
        // every numeric key below behaves the same way.
        if (translationX != null && translationX.length() > 0) {
            conciseBackground.setTranslationX(Float.parseFloat(translationX));
        }
        if (translationY != null && translationY.length() > 0) {
            conciseBackground.setTranslationY(Float.parseFloat(translationY));
        }
        if (scaleX != null && scaleX.length() > 0) {
            conciseBackground.setScaleX(Float.parseFloat(scaleX));
        }
        if (scaleY != null && scaleY.length() > 0) {
            conciseBackground.setScaleY(Float.parseFloat(scaleY));
        }
        if (rotation != null && rotation.length() > 0) {
            conciseBackground.setRotation(Float.parseFloat(rotation));
        }
        if (alpha != null && alpha.length() > 0) {
            conciseBackground.setAlpha(Float.parseFloat(alpha));
        }
        if (transition != null && transition.length() > 0) {
            // If the nested parser returns null, the transition stays unset instead of failing the
            // whole background. The colour keys below follow the same rule.
            final Transition tsition = Transition.parse(transition);
            if (tsition != null) {
                conciseBackground.setTransition(tsition);
            }
        }
        if (color != null && color.length() > 0) {
            final Color c = Color.parse(color);
            if (c != null) {
                conciseBackground.setColor(c);
            }
        }
        if (cornerSize != null && cornerSize.length() > 0) {
            conciseBackground.setCornerSize(Float.parseFloat(cornerSize));
        }
        if (cornerResist != null && cornerResist.length() > 0) {
            conciseBackground.setCornerResist(Float.parseFloat(cornerResist));
        }
        if (borderSize != null && borderSize.length() > 0) {
            conciseBackground.setBorderSize(Float.parseFloat(borderSize));
        }
        if (borderResist != null && borderResist.length() > 0) {
            conciseBackground.setBorderResist(Float.parseFloat(borderResist));
        }
        if (borderColor != null && borderColor.length() > 0) {
            final Color bc = Color.parse(borderColor);
            if (bc != null) {
                conciseBackground.setBorderColor(bc);
            }
        }
        if (shadowColor != null && shadowColor.length() > 0) {
            final Color sc = Color.parse(shadowColor);
            if (sc != null) {
                conciseBackground.setShadowColor(sc);
            }
        }
        // Keys other than these fourteen, including fitMode and fullMode, are ignored.
        return conciseBackground;
    }

    /**
     * Reads parameters the same way as the concise helper but is limited to ten keys. Border and
     * shadow keys in the query are ignored because TransparentBackground has no fields for them.
     */
    private static TransparentBackground parseTransparentBackground(final Uri skinUri) {
        final String translationX = skinUri.getQueryParameter(KEY_TRANSLATION_X);
        final String translationY = skinUri.getQueryParameter(KEY_TRANSLATION_Y);
        final String scaleX = skinUri.getQueryParameter(KEY_SCALE_X);
        final String scaleY = skinUri.getQueryParameter(KEY_SCALE_Y);
        final String rotation = skinUri.getQueryParameter(KEY_ROTATION);
        final String alpha = skinUri.getQueryParameter(KEY_ALPHA);
        final String transition = skinUri.getQueryParameter(KEY_TRANSITION);
        final String color = skinUri.getQueryParameter(KEY_COLOR);
        final String cornerSize = skinUri.getQueryParameter(KEY_CORNER_SIZE);
        final String cornerResist = skinUri.getQueryParameter(KEY_CORNER_RESIST);
        final TransparentBackground transparentBackground = new TransparentBackground();
        if (translationX != null && translationX.length() > 0) {
            transparentBackground.setTranslationX(Float.parseFloat(translationX));
        }
        if (translationY != null && translationY.length() > 0) {
            transparentBackground.setTranslationY(Float.parseFloat(translationY));
        }
        if (scaleX != null && scaleX.length() > 0) {
            transparentBackground.setScaleX(Float.parseFloat(scaleX));
        }
        if (scaleY != null && scaleY.length() > 0) {
            transparentBackground.setScaleY(Float.parseFloat(scaleY));
        }
        if (rotation != null && rotation.length() > 0) {
            transparentBackground.setRotation(Float.parseFloat(rotation));
        }
        if (alpha != null && alpha.length() > 0) {
            transparentBackground.setAlpha(Float.parseFloat(alpha));
        }
        if (transition != null && transition.length() > 0) {
            final Transition tsition = Transition.parse(transition);
            if (tsition != null) {
                transparentBackground.setTransition(tsition);
            }
        }
        if (color != null && color.length() > 0) {
            final Color c = Color.parse(color);
            if (c != null) {
                transparentBackground.setColor(c);
            }
        }
        if (cornerSize != null && cornerSize.length() > 0) {
            transparentBackground.setCornerSize(Float.parseFloat(cornerSize));
        }
        if (cornerResist != null && cornerResist.length() > 0) {
            transparentBackground.setCornerResist(Float.parseFloat(cornerResist));
        }
        return transparentBackground;
    }

    /**
     * Reads nine keys and ignores colour, corner, border and shadow keys. The Uri path, already
     * checked non-empty by parse, becomes the background's path, so the constructor's null check
     * cannot trip here.
     */
    private static CustomBackground parseCustomBackground(final Uri skinUri) {
        final String translationX = skinUri.getQueryParameter(KEY_TRANSLATION_X);
        final String translationY = skinUri.getQueryParameter(KEY_TRANSLATION_Y);
        final String scaleX = skinUri.getQueryParameter(KEY_SCALE_X);
        final String scaleY = skinUri.getQueryParameter(KEY_SCALE_Y);
        final String rotation = skinUri.getQueryParameter(KEY_ROTATION);
        final String alpha = skinUri.getQueryParameter(KEY_ALPHA);
        final String transition = skinUri.getQueryParameter(KEY_TRANSITION);
        final String fitMode = skinUri.getQueryParameter(KEY_FIT_MODE);
        final String fullMode = skinUri.getQueryParameter(KEY_FULL_MODE);
        final CustomBackground customBackground = new CustomBackground(skinUri.getPath());
        if (translationX != null && translationX.length() > 0) {
            customBackground.setTranslationX(Float.parseFloat(translationX));
        }
        if (translationY != null && translationY.length() > 0) {
            customBackground.setTranslationY(Float.parseFloat(translationY));
        }
        if (scaleX != null && scaleX.length() > 0) {
            customBackground.setScaleX(Float.parseFloat(scaleX));
        }
        if (scaleY != null && scaleY.length() > 0) {
            customBackground.setScaleY(Float.parseFloat(scaleY));
        }
        if (rotation != null && rotation.length() > 0) {
            customBackground.setRotation(Float.parseFloat(rotation));
        }
        if (alpha != null && alpha.length() > 0) {
            customBackground.setAlpha(Float.parseFloat(alpha));
        }
        if (transition != null && transition.length() > 0) {
            final Transition tsition = Transition.parse(transition);
            if (tsition != null) {
                customBackground.setTransition(tsition);
            }
        }
        if (fitMode != null && fitMode.length() > 0) {
            final FitMode fmode = FitMode.parse(fitMode);
            if (fmode != null) {
                customBackground.setFitMode(fmode);
            }
        }
        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other non-empty
        // text, such as yes or 1, sets fullMode to false rather than leaving it unset.
        if (fullMode != null && fullMode.length() > 0) {
            customBackground.setFullMode(Boolean.parseBoolean(fullMode));
        }
        return customBackground;
    }
}
