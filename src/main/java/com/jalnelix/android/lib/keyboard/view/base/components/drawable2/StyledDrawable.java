/*
 * Provides a base drawable that decodes a packed state once, in its constructor, and forwards the
 * stored values to the subclass's drawWithStyle on every frame, so a drawable always reflects the
 * state it was built with. Alongside it sit three singleton painters for tinted glyph bitmaps,
 * filled dots and vertically centered text. Each painter keeps one Paint or RectF that it mutates
 * and reuses on every call.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;

import com.jalnelix.android.lib.keyboard.util.Caches;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;

/**
 * Decodes a packed AnimatedStateView state into its state flags and mode bits and hands them to
 * drawWithStyle on every frame.
 */
public abstract class StyledDrawable extends AnimatedStateView.StateAnimation {

    private int styleId;

    private boolean pressed,
            hovered,
            checked,
            activated;

    private boolean dragging,
            locked;

    private int mode,
            altMode;

    public StyledDrawable(int styleId, int state) {
        this.styleId = styleId;

        // Bits 0 to 3 are the pressed, hovered, checked and activated states, in that order.
        this.pressed = (state & 1) != 0;
        this.hovered = (state & 2) != 0;
        this.checked = (state & 4) != 0;
        this.activated = (state & 8) != 0;

        // Bits 4 and 5 (0x10 and 0x20) are the dragging and locked flags.
        this.dragging = (state & 0x10) != 0;
        this.locked = (state & 0x20) != 0;

        // Only the lowest set bit among 0x40 to 0x800 counts; for example, state 0xC0 yields 64,
        // not 128. No mode bit yields 0.
        if ((state & 0x40) != 0) {
            mode = 64;
        } else if ((state & 0x80) != 0) {
            mode = 128;
        } else if ((state & 0x100) != 0) {
            mode = 256;
        } else if ((state & 0x200) != 0) {
            mode = 512;
        } else if ((state & 0x400) != 0) {
            mode = 1024;
        } else if ((state & 0x800) != 0) {
            mode = 2048;
        } else {
            mode = 0;
        }

        // Bit 0x1000 is independent of the mode bits.
        if ((state & 0x1000) != 0) {
            altMode = 4096;
        } else {
            altMode = 0;
        }
    }

    @Override
    protected void drawTarget(View target, Canvas canvas) {
        // Values pass through unchanged; subclasses decide what each flag means for a given
        // styleId.
        drawWithStyle(target, canvas, styleId,
                pressed, hovered, checked, activated,
                dragging, locked,
                mode, altMode);
    }

    protected abstract void drawWithStyle(View target, Canvas canvas, int styleId,
                                          boolean pressed, boolean hovered, boolean checked, boolean activated,
                                          boolean dragging, boolean locked,
                                          int mode, int altMode);

    public static class GlyphPainter {

        /**
         * The only instance, since the constructor is private.
         */
        public static GlyphPainter instance = new GlyphPainter();

        private RectF bounds;
        private ColorFilterCache colorFilterCache;

        private GlyphPainter() {
            bounds = new RectF();
            // The 255 passed here becomes the entry limit that shouldEvict tests against.
            colorFilterCache = new ColorFilterCache(255);
        }

        public void drawGlyph(String glyph, float size, int color, float centerX, float centerY, Canvas canvas) {
            ImageCache.CachedBitmap bitmap = ImageCache.get(glyph);
            // The rectangle is size high, keeps the bitmap's aspect ratio and is centered on
            // centerX and centerY; a 20x10 bitmap at size 30 gets width 60 and left at centerX
            // minus 30.
            bounds.left = centerX - bitmap.getWidth() * size / bitmap.getHeight() / 2;
            bounds.top = centerY - size / 2;
            bounds.right = bounds.left + bitmap.getWidth() * size / bitmap.getHeight();
            bounds.bottom = bounds.top + size;

            // The cast relies on load returning a Paint for the given color.
            bitmap.draw(canvas, bounds, (Paint) colorFilterCache.get(color));
        }

        private static class ColorFilterCache extends Caches.IntCache {

            /**
             * Read only by shouldEvict, as the maximum number of cached entries.
             */
            private int alpha;

            public ColorFilterCache(int alpha) {
                this.alpha = alpha;
            }

            @Override
            protected Object load(int color) {
                return createTintPaint(color);
            }

            @Override
            protected boolean shouldEvict(SparseArray cache) {
                // Reports eviction once the cache holds more than alpha entries; with 255 that
                // first happens at 256 entries.
                return cache.size() > alpha;
            }

            protected Paint createTintPaint(int glyphColor) {
                Paint paint = new Paint();

                // 用指定颜色替换字形的 RGB，并按其透明度缩放原透明度
                float[] colorTransform = {
                        0, 0, 0, 0, Color.red(glyphColor),
                        0, 0, 0, 0, Color.green(glyphColor),
                        0, 0, 0, 0, Color.blue(glyphColor),
                        0, 0, 0, Color.alpha(glyphColor) / 255f, 0
                };

                // Output alpha is the source alpha times the color's alpha fraction, so an opaque
                // glyph pixel tinted with alpha 128 comes out at about 50 percent.
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(new ColorMatrix(colorTransform));
                paint.setColorFilter(colorFilter);

                return paint;
            }
        }
    }

    public static class DotPainter {

        public static DotPainter instance = new DotPainter();

        private Paint paint;

        private DotPainter() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        public void drawDot(String dot, float size, int color, float centerX, float centerY, Canvas canvas) {
            // A null dot skips drawing; otherwise the string's content is ignored and a filled
            // circle of diameter size is drawn.
            if (dot != null) {
                // The color, including its alpha, is reset on the shared paint at every call.
                paint.setColor(color);
                canvas.drawCircle(centerX, centerY, size / 2f, paint);
            }
        }
    }

    public static class TextPainter {

        public static TextPainter instance = new TextPainter();

        private Paint paint;

        private TextPainter() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Center alignment makes the x passed to drawText the horizontal center of the text.
            paint.setTextAlign(Paint.Align.CENTER);
        }

        public float measureTextWidth(Typeface typeface, String text, float size) {
            // A non-null typeface applies only for this call and is reset to null afterward, so
            // the shared paint goes back to the default typeface.
            if (typeface != null)
                paint.setTypeface(typeface);
            paint.setTextSize(size);
            float width = paint.measureText(text);
            if (typeface != null)
                paint.setTypeface(null);
            return width;
        }

        public void drawCenteredText(Typeface typeface, String text, float size, int textColor, float centerX, float centerY, Canvas canvas) {
            if (typeface != null)
                paint.setTypeface(typeface);
            paint.setTextSize(size);
            paint.setColor(textColor);
            // Font metrics top is negative and bottom positive, so subtracting their average
            // centers the glyph box on centerY; with top -30 and bottom 8 the baseline sits 11
            // below centerY.
            canvas.drawText(text, centerX, centerY - (paint.getFontMetrics().top + paint.getFontMetrics().bottom) / 2, paint);
            if (typeface != null)
                paint.setTypeface(null);
        }
    }
}
