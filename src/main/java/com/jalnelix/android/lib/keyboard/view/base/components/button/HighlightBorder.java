/*
 * Draws thin 2-pixel edge lines on a button in the color set by setBorderColor, choosing which
 * edges to draw from the style id and drawing an edge only when that edge's flag is false.
 * FlagButtonComponent hands drawFlags the style id and the four edge flags, and the four switches
 * run in turn. No style id appears in more than one switch, so each id draws from at most one of
 * them, and any unlisted id draws nothing. Insets are a fraction of the display width for the ids
 * in the 268 to 269 million range, and of the display height for those in the 537 million range.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.button;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class HighlightBorder extends FlagButtonComponent {

    private Paint borderPaint;

    public HighlightBorder(int styleId, int state) {
        super(styleId, state);

        borderPaint = new Paint();
        // Starting fully transparent means every rectangle drawn before setBorderColor is
        // invisible.
        borderPaint.setColor(Color.argb(0, 0, 0, 0));
    }

    /**
     * Every rectangle uses this one paint, so the new color, including its alpha, applies from the
     * next draw.
     */
    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
    }

    @Override
    protected void drawFlags(View target, Canvas canvas,
                             int styleId,
                             boolean left, boolean top,
                             boolean right, boolean bottom) {
        // 顶部线
        switch (styleId) {
            case 268632065:
            case 268828673:
            case 268894209:
                // A top line is drawn only when top is false, 2 pixels high at the very top and
                // inset equally on both sides.
                if (!top) {
                    // Inset is 1.06 percent of the display width, so a 1080 px wide display gives
                    // about 11.4 px on each side.
                    float hPadding = target.getContext().getResources().getDisplayMetrics().widthPixels * 0.0106f;
                    canvas.drawRect(hPadding, 0, target.getWidth() - hPadding, 2, borderPaint);
                }
                break;

            case 537067521:
            case 537264129:
            case 537329665:
                if (!top) {
                    // Same top line, but the inset comes from the display height; a 1920 px high
                    // display gives about 20.4 px.
                    float hPadding = target.getContext().getResources().getDisplayMetrics().heightPixels * 0.0106f;
                    canvas.drawRect(hPadding, 0, target.getWidth() - hPadding, 2, borderPaint);
                }
                break;
        }

        // 底部线与右边线
        switch (styleId) {
            case 269090818:
                if (!bottom) {
                    float padding = target.getContext().getResources().getDisplayMetrics().widthPixels * 0.0074f;
                    // Bottom line always reaches the right edge; it starts at 0 when left is false
                    // and is inset by the padding only when left is true.
                    canvas.drawRect(!left ? 0 : padding, target.getHeight() - 2,
                            target.getWidth(), target.getHeight(), borderPaint);
                }
                // Right line is a full-height 2-pixel column at the right edge, decided separately
                // from the bottom line.
                if (!right)
                    canvas.drawRect(target.getWidth() - 2, 0, target.getWidth(), target.getHeight(), borderPaint);
                break;

            case 537526274:
                if (!bottom) {
                    // Same as the width-based case above, with the padding taken from the display
                    // height.
                    float padding = target.getContext().getResources().getDisplayMetrics().heightPixels * 0.0074f;
                    canvas.drawRect(!left ? 0 : padding, target.getHeight() - 2,
                            target.getWidth(), target.getHeight(), borderPaint);
                }
                if (!right)
                    canvas.drawRect(target.getWidth() - 2, 0, target.getWidth(), target.getHeight(), borderPaint);
                break;
        }

        // 底部线
        switch (styleId) {
            case 269221889:
            case 269352961:
            case 269418497:
                if (!bottom) {
                    // Full-width bottom line with no inset, identical for both groups of ids.
                    canvas.drawRect(0, target.getHeight() - 2,
                            target.getWidth(), target.getHeight(), borderPaint);
                }
                break;
            case 537657345:
            case 537788417:
            case 537853953:
                if (!bottom) {
                    canvas.drawRect(0, target.getHeight() - 2,
                            target.getWidth(), target.getHeight(), borderPaint);
                }

                break;
        }

        // 带内边距的底部线
        switch (styleId) {
            case 269287425:
                if (!bottom) {
                    // Inset on both ends of 0.74 percent of the display width, about 8 px per side
                    // on a 1080 px display.
                    float hPadding = target.getContext().getResources().getDisplayMetrics().widthPixels * 0.0074f;
                    canvas.drawRect(hPadding, target.getHeight() - 2, target.getWidth() - hPadding,
                            target.getHeight(), borderPaint);
                }
                break;
            case 269287426:
                if (!bottom) {
                    float hPadding = target.getContext().getResources().getDisplayMetrics().widthPixels * 0.0074f;
                    // Only the left end is inset, and only when left is true; the line runs to the
                    // right edge.
                    canvas.drawRect(!left ? 0 : hPadding, target.getHeight() - 2,
                            target.getWidth(), target.getHeight(), borderPaint);
                }
                break;
            case 537722881:
                if (!bottom) {
                    // Both-ends inset as above, taken from the display height instead.
                    float hPadding = target.getContext().getResources().getDisplayMetrics().heightPixels * 0.0074f;
                    canvas.drawRect(hPadding, target.getHeight() - 2, target.getWidth() - hPadding,
                            target.getHeight(), borderPaint);
                }
                break;
            case 537722882:
                if (!bottom) {
                    float hPadding = target.getContext().getResources().getDisplayMetrics().heightPixels * 0.0074f;
                    canvas.drawRect(!left ? 0 : hPadding, target.getHeight() - 2,
                            target.getWidth(), target.getHeight(), borderPaint);
                }
                break;
        }
    }
}
