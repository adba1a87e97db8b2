/*
 * Draws a drawable resource in place of text, scaled to a given height and placed within a line of
 * known height. The drawable is loaded lazily on first use, and its bounds are set at that moment.
 * draw then either bottom-aligns it or, for alignment value 1, centres it in the line.
 */
package com.jalnelix.android.lib.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class EmojiSpan extends DynamicDrawableSpan {

    private final Context context;
    private final int drawableRes;
    private final int size;
    private final int lineHeight;

    private Drawable drawable;
    private int iconWidth;
    private int iconHeight;
    private int yOffset;

    private WeakReference<Drawable> drawableRef;

    public EmojiSpan(Context context, int resourceId, int size, int verticalAlignment, int lineHeight) {
        super(verticalAlignment);
        this.context = context;
        this.drawableRes = resourceId;
        this.size = size;
        this.iconHeight = size;
        this.iconWidth = size;
        this.lineHeight = lineHeight;
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(drawableRes);
                iconHeight = size;
                // Width keeps the aspect ratio: size 48 with a 64×32 image gives 48 × 64 / 32 =
                // 96.
                iconWidth = iconHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                // Centring offset within the line: a line height of 60 and an icon of 48 give (60
                // - 48) / 2 = 6, so the bounds run from 6 to 54.
                yOffset = (lineHeight - iconHeight) / 2;
                drawable.setBounds(0, yOffset, iconWidth, yOffset + iconHeight);
            } catch (Exception ex) {
            }
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        // save and restore keep this translation from shifting later drawing on the same canvas.
        canvas.save();

        int transY = bottom - b.getBounds().bottom;
        // alignment value 1 centers the icon vertically in the line
        if (mVerticalAlignment == 1) {
            // yOffset is subtracted because the bounds already start at yOffset. With top 0,
            // bottom 60 and bounds 6..54 this gives 30 - 24 - 6 = 0.
            transY = (bottom - top) / 2 + top - (b.getBounds().bottom - b.getBounds().top) / 2 - yOffset;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }
}
