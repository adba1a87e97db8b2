/*
 * Base for preedit views that live in their own popup window, plus two background drawables for
 * subclasses. The constructor registers the view for scale and skin callbacks and wraps it in a
 * non-touchable, unclipped PopupWindow; both callbacks funnel into the abstract updateStyle. show
 * sizes that window to the full display and places it, and dismiss hides it. Both check isShowing
 * first, so repeated calls do nothing. FileBackgroundDrawable paints a cached image from a path,
 * and ShapeBackgroundDrawable paints a filled, outlined rounded shape.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.preedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.jalnelix.android.lib.keyboard.view.base.tools.AttachStateBinder;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;
import com.jalnelix.sword.common.view.TouchLayout;

/**
 * Base popup view class for all preEdit view
 */
@SuppressWarnings("unused")
public abstract class PreEditGroup<Bundle> extends TouchLayout implements AttachStateBinder.WindowStateListener {
    /**
     * Created once in the constructor with this view as its content, and reused by every show and
     * dismiss.
     */
    private PopupWindow popupWindow;

    public PreEditGroup(Context context) {
        super(context);
        // Registers this view with AttachStateBinder. The WindowStateListener interface it
        // implements supplies the scale and skin callbacks below.
        AttachStateBinder.bind(this);
        popupWindow = new PopupWindow();
        popupWindow.setContentView(this);
        // Not touchable, so touches go to the windows beneath. With clipping off, the window may
        // be placed partly or wholly off screen, which the offset in show depends on.
        popupWindow.setTouchable(false);
        popupWindow.setClippingEnabled(false);
        PopupWindowCompat.setWindowLayoutType(popupWindow, 1004);
    }

    @Override
    public void onScaleChanged(boolean portrait) {
        updateStyle(portrait);
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        updateStyle(portrait);
    }

    public void show(View parent) {
        // Sizing happens only when the window is not already showing, so a call while visible
        // keeps the old size and position.
        if (!popupWindow.isShowing()) {
            popupWindow.setWidth(getResources().getDisplayMetrics().widthPixels);
            popupWindow.setHeight(getResources().getDisplayMetrics().heightPixels);
            // TOP|START with a y offset of minus the display height puts the window's top edge one
            // display height above the root window's top. On a 1920px-tall display, y is -1920.
            popupWindow.showAtLocation(parent.getRootView(), Gravity.TOP | Gravity.START, 0, -getResources().getDisplayMetrics().heightPixels);
        }
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The scale and skin callbacks both pass their portrait flag straight through.
     */
    protected abstract void updateStyle(boolean portrait);

    /**
     * Draws the image that ImageCache returns for the path into the bounds, looking it up on every
     * draw. An empty or null path draws nothing, and the ColorDrawable color is never painted
     * because draw is overridden.
     */
    protected static class FileBackgroundDrawable extends ColorDrawable{
        private String path;
        private RectF fitRect;
        private RectF rect = new RectF();

        public FileBackgroundDrawable(String path) {
            super();
            this.path = path;
            this.fitRect = null;
        }

        /**
         * A null fit rect, which is the constructor default, is passed unchanged to the cached
         * bitmap's draw.
         */
        public void setFitRect(RectF rect) {
            fitRect = rect;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();

            if (!TextUtils.isEmpty(path)) {
                ImageCache.CachedBitmap bitmap = ImageCache.get(path);
                // One RectF is reused across draws rather than allocated per frame.
                rect.set(bounds);
                bitmap.draw(canvas, rect, fitRect);
            }
        }


    }

    /**
     * Fills and outlines a rounded rectangle with a 1px stroke. Both paints start fully
     * transparent, so nothing shows until setColor or setBorderColor gives a visible color.
     * setColor is redirected to the fill paint only.
     */
    protected static class ShapeBackgroundDrawable extends ColorDrawable{
        private RectF rect = new RectF();
        private Paint fillPaint = new Paint();
        private float cornerSize;
        private Paint strokePaint;

        public ShapeBackgroundDrawable() {
            fillPaint.setColor(Color.argb(0, 0, 0, 0));
            cornerSize = 0;
            strokePaint = new Paint();
            strokePaint.setColor(Color.argb(0, 0, 0, 0));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1f);
        }

        @Override
        public void setColor(int color) {
            fillPaint.setColor(color);
        }

        public void setCornerSize(float size) {
            // Negative sizes clamp to 0. Anti-aliasing is turned on only for a non-zero corner
            // size.
            cornerSize = Math.max(0, size);
            fillPaint.setAntiAlias(cornerSize != 0);
            strokePaint.setAntiAlias(cornerSize != 0);
        }

        public void setBorderColor(int color) {
            strokePaint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();

            // cornerSize is a fraction of the height, capped at the larger side. Height 40, width
            // 200 and cornerSize 0.5 give a radius of 20.
            float radius = Math.min(cornerSize * bounds.height(), Math.max(bounds.width(), bounds.height()));
            // The rect is grown by the radius and moved left by it, spanning -radius..width across
            // and 0..height+radius down. Relative to the canvas origin, only the top-right
            // corner's curve falls inside the bounds. With radius 20 the rect is -20..200 by
            // 0..60.
            rect.set(0, 0, bounds.width() + radius, bounds.height() + radius);
            rect.offsetTo(-radius, 0);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }
    }

}
