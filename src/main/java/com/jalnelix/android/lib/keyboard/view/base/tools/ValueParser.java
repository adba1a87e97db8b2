/*
 * Parses skin attribute strings written as name(arg,...) into colors, typefaces, rectangles, float
 * pairs and animation duration/interpolator pairs. Each parser returns the given default when the
 * text is null or empty, has the wrong name or argument count, or fails the range checks. Number
 * parsing is not caught, so malformed numbers throw NumberFormatException to the caller.
 */
package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.animation.TimeInterpolator;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;

public class ValueParser {
    /**
     * Any non-empty text other than "true", ignoring case, yields false rather than the default.
     */
    public static boolean parseBoolean(String text, boolean defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            defaultValue = Boolean.parseBoolean(text);
        }
        return defaultValue;
    }

    public static float parseFloat(String text, float defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            defaultValue = Float.parseFloat(text);
        }
        return defaultValue;
    }

    /**
     * Expects "argb(a,r,g,b)" with each channel from 0 to 255; "argb(255,0,0,0)" gives opaque
     * black. A channel out of range keeps the default.
     */
    public static int parseColor(String text, int defaultColor) {
        if (!TextUtils.isEmpty(text)) {
            String[] args = extractArgs(text, "argb");
            if (args != null && args.length == 4) {
                int a = Integer.parseInt(args[0]), r = Integer.parseInt(args[1]), g = Integer.parseInt(args[2]), b = Integer.parseInt(args[3]);
                if (a >= 0 && a <= 255 && r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255) {
                    defaultColor = Color.argb(a, r, g, b);
                }
            }
        }
        return defaultColor;
    }

    public static Typeface parseTypeface(String text, Typeface defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            String[] args = extractArgs(text, "file");
            if (args != null && args.length == 1) {
                String full = args[0];
                if (!full.contains(".")) {
                    full += ".ttf";
                }
                defaultValue = TypefaceCache.getTypeface("file://" + SkinUtil.getSkinPath() + "/" + full);
            }
        }
        return defaultValue;
    }

    /**
     * Expects "np(left,top,right,bottom)" with each value a fraction from 0 to 1, such as
     * "np(0.1,0.2,0.9,0.8)".
     */
    public static RectF parseRectF(String text, RectF defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            String[] args = extractArgs(text, "np");
            if (args != null && args.length == 4) {
                float left = Float.parseFloat(args[0]), top = Float.parseFloat(args[1]), right = Float.parseFloat(args[2]), bottom = Float.parseFloat(args[3]);
                if (left >= 0 && left <= 1 && top >= 0 && top <= 1 && right >= 0 && right <= 1 && bottom >= 0 && bottom <= 1) {
                    defaultValue = new RectF(left, top, right, bottom);
                }
            }
        }
        return defaultValue;
    }

    /**
     * Expects "hr(height,ratio)" and returns {height, ratio}; height must be non-negative and
     * ratio between 0 and 1.
     */
    public static float[] parseFloatPair(String text, float[] defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            String[] args = extractArgs(text, "hr");
            if (args != null && args.length == 2) {
                float height = Float.parseFloat(args[0]), ratio = Float.parseFloat(args[1]);
                if (height >= 0 && ratio >= 0 && ratio <= 1) {
                    defaultValue = new float[] {height, ratio};
                }
            }
        }
        return defaultValue;
    }

    /**
     * Expects "di(duration,Name)", e.g. "di(300,Bounce)". An unknown name leaves the interpolator
     * null and a negative duration fails the check, so both keep the default. Name matching is
     * case-sensitive.
     */
    public static Pair<Long, TimeInterpolator> parseInterpolator(String text, Pair<Long, TimeInterpolator> defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            String[] args = extractArgs(text, "di");
            if (args != null && args.length == 2) {
                long duration = Long.parseLong(args[0]);
                String interpolator = args[1];

                // Define constants here
                final int DEFAULT_INT = -1;
                final int LINEAR = 0;
                final int ACCELERATE = 1;
                final int DECELERATE = 2;
                final int ACCELERATE_DECLERATE = 3;
                final int ANTICIPATE = 4;
                final int OVERSHOOT = 5;
                final int ANTICIPATE_OVERSHOOT = 6;
                final int BOUNCE = 7;
                final int CYCLE = 8;

                // Use switch-case to map the interpolator name to int
                int i = DEFAULT_INT;
                switch (interpolator) {
                    case "Linear":                  i = LINEAR;                 break;
                    case "Accelerate":              i = ACCELERATE;             break;
                    case "Decelerate":              i = DECELERATE;             break;
                    case "AccelerateDecelerate":    i = ACCELERATE_DECLERATE;   break;
                    case "Anticipate":              i = ANTICIPATE;             break;
                    case "Overshoot":               i = OVERSHOOT;              break;
                    case "AnticipateOvershoot":     i = ANTICIPATE_OVERSHOOT;   break;
                    case "Bounce":                  i = BOUNCE;                 break;
                    case "Cycle":                   i = CYCLE;                  break;
                }

                // Assign the interpolator object accordingly
                BaseInterpolator timeInterpolator = null;
                switch (i) {
                    case LINEAR:                    timeInterpolator = new LinearInterpolator();                break;
                    case ACCELERATE:                timeInterpolator = new AccelerateInterpolator();            break;
                    case DECELERATE:                timeInterpolator = new DecelerateInterpolator();            break;
                    case ACCELERATE_DECLERATE:      timeInterpolator = new AccelerateDecelerateInterpolator();  break;
                    case ANTICIPATE:                timeInterpolator = new AnticipateInterpolator();            break;
                    case OVERSHOOT:                 timeInterpolator = new OvershootInterpolator();             break;
                    case ANTICIPATE_OVERSHOOT:      timeInterpolator = new AnticipateOvershootInterpolator();   break;
                    case BOUNCE:                    timeInterpolator = new BounceInterpolator();                break;
                    // Cycle runs a quarter of one cycle.
                    case CYCLE:                     timeInterpolator = new CycleInterpolator(0.25f);            break;
                }

                // Assign the default value accordingly
                if (duration >= 0 && timeInterpolator != null) {
                    defaultValue = new Pair<>(duration, timeInterpolator);
                }
            }
        }
        return defaultValue;
    }

    /**
     * "argb(1,2,3,4)" gives ["1","2","3","4"]. Parts are not trimmed, so a space after a comma
     * reaches Integer.parseInt and makes it throw. split drops trailing empty parts, so
     * "np(1,2,,)" yields two parts and fails the count check. Returns null when the name or
     * closing bracket does not match.
     */
    private static String[] extractArgs(String text, String command) {
        String[] result = null;

        String commandWithBracket = command + "(";
        if (text.startsWith(commandWithBracket) && text.endsWith(")")) {
            result = text.substring(commandWithBracket.length(), text.length() - ")".length()).split(",");
        }

        return result;
    }
}
