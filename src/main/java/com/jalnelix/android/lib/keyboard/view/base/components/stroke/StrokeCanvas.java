/*
 * Records touch strokes as anti-aliased, round-capped lines in an alpha-only bitmap of a fixed
 * pixel size, then draws that bitmap tinted with the stroke color. TouchCanvas.Painter gets stroke
 * callbacks through getListener, draws through paint, and clears the bitmap through commit. The
 * layer and its bitmap are created on the first getListener call, so paint and commit do nothing
 * before it.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.stroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.TouchCanvas;

public class StrokeCanvas extends TouchCanvas.Painter {

    /**
     * Static, so every StrokeCanvas shares it; paint sets the color again before each use.
     */
    private static Paint strokePaint = new Paint();

    private StrokeLayer strokeLayer;

    private int width, height;
    private float strokeWidth;
    private int strokeColor;

    public StrokeCanvas(int width, int height) {
        // Gives the superclass the aspect ratio, e.g. 600x300 gives 2.0; this is float division,
        // so a zero height gives Infinity or NaN rather than an exception.
        super((float) width / height);

        this.width = width;
        this.height = height;

        this.strokeWidth = 0;
        this.strokeColor = Color.argb(0, 0, 0, 0);
    }

    public void setStrokeWidth(float strokeWidth) {
        // Negative widths become 0.
        this.strokeWidth = Math.max(0, strokeWidth);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    protected StrokeListener getListener() {
        if (strokeLayer == null)
            strokeLayer = new StrokeLayer();
        return strokeLayer;
    }

    @Override
    protected void commit() {
        if (strokeLayer != null) {
            // CLEAR mode zeroes every pixel so the next strokes start on an empty layer.
            strokeLayer.canvas.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.CLEAR);
        }
    }

    @Override
    protected void paint(View target, Canvas canvas) {
        if (strokeLayer != null) {
            strokePaint.setColor(strokeColor);
            // For an ALPHA_8 bitmap, the paint color supplies the RGB and the bitmap supplies the
            // coverage.
            drawBitmapFit(target, canvas, strokeLayer.bitmap, strokePaint);
        }
    }

    private class StrokeLayer implements StrokeListener {

        private Bitmap bitmap;
        private Canvas canvas;

        private Paint paint;

        public StrokeLayer() {
            // ALPHA_8 stores only coverage, one byte per pixel, at the size given to the enclosing
            // StrokeCanvas.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            canvas = new Canvas(bitmap);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void onStrokeBegin() {
        }

        @Override
        public void onStrokeMove(float fromX, float fromY, float fromSize, long fromTime,
                                 float toX, float toY, float toSize, long toTime) {
            // Points are fractions of the layer size; a move with no change in position draws
            // nothing, and the sizes and times are not used.
            if (fromX != toX || fromY != toY) {
                // For example, x of 0.25 on a 600 px wide layer maps to 150 px.
                float startX = fromX * bitmap.getWidth();
                float startY = fromY * bitmap.getHeight();
                float endX = toX * bitmap.getWidth();
                float endY = toY * bitmap.getHeight();

                // Width is read for each segment, so a setStrokeWidth call affects the rest of a
                // stroke already in progress.
                paint.setStrokeWidth(strokeWidth);
                canvas.drawLine(startX, startY, endX, endY, paint);
            }
        }

        @Override
        public void onStrokeEnd() {
        }

    }
}
