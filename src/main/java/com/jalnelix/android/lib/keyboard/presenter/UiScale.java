/*
 * Holds process-wide width and height scale factors for the keyboard UI, each clamped to its own
 * range. Each setter advances the shared notifier only when it actually changes the stored value.
 * Readers get either the raw scale or an inverse-power factor derived from it, and isPortrait
 * reports a context's orientation.
 */
package com.jalnelix.android.lib.keyboard.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher;

public class UiScale {
    public static RefreshDispatcher notifier = new RefreshDispatcher();
    private static float widthScale = 1.0f;
    private static float heightScale = 1.0f;

    /**
     * A null context, resources or configuration counts as portrait, as does any orientation other
     * than landscape.
     */
    public static boolean isPortrait(Context context) {
        Resources resources = context == null ? null : context.getResources();
        Configuration configuration = resources == null ? null : resources.getConfiguration();
        return configuration == null || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Width is clamped to [0.88, 1.5]: 2.0 becomes 1.5 and 0.5 becomes 0.88. Setting a value that
     * clamps to the current one does not advance the notifier.
     */
    public static void setWidthScale(float scale) {
        float topLimit = 1.5f;
        float bottomLimit = 0.88f;

        float finalScale = scale > topLimit ? topLimit : (scale < bottomLimit ? bottomLimit : scale);
        if (widthScale != finalScale) {
            widthScale = finalScale;
            notifier.advance();
        }
    }

    /**
     * Height is clamped to [1.0, 1.16], so it can never shrink below the unscaled size.
     */
    public static void setHeightScale(float scale) {
        float topLimit = 1.16f;
        float bottomLimit = 1.0f;

        float finalScale = scale > topLimit ? topLimit : (scale < bottomLimit ? bottomLimit : scale);
        if (heightScale != finalScale) {
            heightScale = finalScale;
            notifier.advance();
        }
    }

    public static float getWidthScale() {
        return widthScale;
    }

    public static float getHeightScale() {
        return heightScale;
    }

    /**
     * Returns widthScale raised to -times. With a scale of 1.25, times 1 gives 0.8 and times 2
     * gives 0.64.
     */
    public static float getWidthFactor(float times) {
        return (float) Math.pow(widthScale, -times);
    }

    public static float getHeightFactor(float times) {
        return (float) Math.pow(heightScale, -times);
    }
}
