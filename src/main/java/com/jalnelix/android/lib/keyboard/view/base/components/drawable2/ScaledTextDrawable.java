/*
 * Draws the cached bitmap looked up by its text, centered in the target view, with its height set
 * by the view height, a clamped scale and a UiScale factor chosen by orientation, and the
 * inherited rest transform applied around the draw.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;

public class ScaledTextDrawable extends AnimatedStateView.StateAnimation {

    private String text;

    private float scaleX, scaleY;
    private RectF bounds;

    private Paint paint;

    public ScaledTextDrawable(String text) {
        this.text = text;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.bounds = new RectF();
        this.paint = new Paint();
    }

    /**
     * fracWidth is clamped only at 0 and multiplies the view height, while fracHeight is clamped
     * to 0..1 and passed to UiScale.
     */
    public void setScale(float fracWidth, float fracHeight) {
        this.scaleX = Math.max(0, fracWidth);
        this.scaleY = Math.max(0, Math.min(1.0f, fracHeight));
    }

    @Override
    protected void drawTarget(View target, Canvas canvas) {
        // Null or empty text draws nothing and leaves the canvas untouched.
        if (!TextUtils.isEmpty(text)) {
            // The returned flag decides whether canvas.restore runs after drawing, keeping the
            // transform from leaking into later draws.
            boolean restore = restTransform.applyTo(canvas, target.getWidth(), target.getHeight(), true, true, true);
            paint.setAlpha(restTransform.getAlphaByte());

            boolean portrait = UiScale.isPortrait(target.getContext());

            ImageCache.CachedBitmap bitmap = ImageCache.get(text);
            float height = target.getHeight() * scaleX;
            height *= portrait ? UiScale.getWidthFactor(scaleY) : UiScale.getHeightFactor(scaleY);
            // Width keeps the bitmap's aspect ratio: a 40x20 bitmap drawn 30 high gets width 60.
            float width = height * bitmap.getWidth() / bitmap.getHeight();
            // Centering: in a 100-wide view, a 60-wide image starts at 20.
            bounds.left = (target.getWidth() - width) / 2;
            bounds.top = (target.getHeight() - height) / 2;
            bounds.right = bounds.left + width;
            bounds.bottom = bounds.top + height;

            bitmap.draw(canvas, bounds, paint);

            if (restore)
                canvas.restore();
        }
    }

}
