/*
 * Measures and draws centred key labels with the shared TextPainter instance; one form scales the
 * size down so the label fits a width.
 */
package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.StyledDrawable;

/**
 * Centred key labels, drawn through the shared TextPainter; the maxWidth forms shrink the size so
 * the label fits.
 */
public class TextDrawUtils {

    public static float measureText(Typeface font, String text, float size) {
        return StyledDrawable.TextPainter.instance.measureTextWidth(font, text, size);
    }

    public static void drawText(Typeface font, String text, float size, int color, float centerX, float centerY, Canvas canvas) {
        StyledDrawable.TextPainter.instance.drawCenteredText(font, text, size, color, centerX, centerY, canvas);
    }

    public static void drawText(Typeface font, String text, float size, float maxWidth, int color, float centerX, float centerY, Canvas canvas) {
        float width = measureText(font, text, size);
        if (width > maxWidth && width > 0 && maxWidth > 0) {
            // Width is taken to grow in proportion to size: a label 120 px wide at size 30 with
            // maxWidth 90 is drawn at 30 * 90 / 120 = 22.5. A label that already fits, or a
            // maxWidth of zero or less, keeps its size.
            size = size * maxWidth / width;
        }
        drawText(font, text, size, color, centerX, centerY, canvas);
    }
}
