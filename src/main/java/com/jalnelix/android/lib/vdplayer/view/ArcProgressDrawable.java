/*
 * Draws a fixed 300-degree stroked arc inside the drawable's bounds with one anti-aliased stroke
 * paint set up in the constructor; alpha and color-filter changes go straight to that paint.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * arc
 *
 */
public class ArcProgressDrawable extends Drawable{

    private Paint paint;
    private RectF arcBounds = new RectF();

    public ArcProgressDrawable(int color,int strokeWidth){
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bound = getBounds();

        // The stroke is centered on the oval's edge, so insetting by half its width keeps it
        // inside the bounds; a width of 8 gives an inset of 4.
        int inset = (int)(paint.getStrokeWidth() / 2.0F);
        arcBounds.set(bound.left + inset, bound.top + inset, bound.right - inset, bound.bottom - inset);
        // The sweep starts at 0 degrees and covers 300, leaving a 60-degree gap; useCenter false
        // draws only the curve.
        canvas.drawArc(arcBounds, 0.0F, 300.0F, false, paint);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
