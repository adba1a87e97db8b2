/*
 * Static helpers shared by the constraint views: orientation detection, width-proportional
 * scaling, and installing width-based ratio specs on either view type at runtime.
 */
package com.jalnelix.sword.common.view.constraint;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public class ConstraintUtil {

    public static float scaleToScreen(Context context, float sizeDp)
    {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: 16 in portrait on a 1080-pixel-wide screen gives 16*1080/360 = 48; in landscape
        // the divisor is 640 instead.
        return sizeDp * screenWidth / (isPortrait(context) ? 360 : 640);
    }

    public static void setConstraintSize(View view, float widthPercent) {
        // Other view types are ignored. Each setSizeSpec call reapplies the text size, so the size
        // is applied twice.
        if (view instanceof ConstraintTextView) {
            ((ConstraintTextView) view).setSizeSpec(true, new RatioSpec(true, 360, widthPercent));
            ((ConstraintTextView) view).setSizeSpec(false, new RatioSpec(true, 640, widthPercent));
        } else if (view instanceof ConstraintEditText) {
            ((ConstraintEditText) view).setSizeSpec(true, new RatioSpec(true, 360, widthPercent));
            ((ConstraintEditText) view).setSizeSpec(false, new RatioSpec(true, 640, widthPercent));
        }
    }

    public static boolean isPortrait(Context context)
    {
        boolean isPortrait;
        try
        {
            // Any orientation other than landscape, including undefined, counts as portrait, and a
            // failure to read the configuration also yields portrait.
            isPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        }
        catch (Exception ignore)
        {
            isPortrait = true;
        }
        return isPortrait;
    }
}
