/*
 * An image view that pans, zooms and animates its image through a ZoomableController, and acts as
 * that controller's view delegate. The controller's matrix reaches the screen through the
 * installed ZoomScaleType, which composes it onto the base layout. The view answers the
 * controller's geometry questions from that scale type and from its own size. Each new load and
 * each scale-type change resets the scale type's state, and computeScroll steps the controller's
 * animation by the time since the last touch or step.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.qualator.wdimage.imagelib.R;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ZoomableDrawee extends WdImageView implements ZoomableController.ViewDelegate {

    private ZoomableController zoomableGestureHelper;
    private ZoomScaleType zoomScaleType;
    private long lastUpdateTime;


    private RectF viewRect = new RectF(), tempRect = new RectF();
    private Matrix tempMatrix = new Matrix();

    public ZoomableDrawee(Context context) {
        super(context);
        initZoomAttributes(context, null, 0);
    }

    public ZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
        initZoomAttributes(context, attrs, 0);
    }

    public ZoomableDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initZoomAttributes(context, attrs, defStyle);
    }


    public void setFocusCrop(boolean focusCrop) {
        if (zoomScaleType instanceof FocusCropZoomScaleType) {
            ((FocusCropZoomScaleType) zoomScaleType).setFocusCrop(focusCrop);
        }
        // Invalidates even when the scale type is not a FocusCropZoomScaleType and nothing
        // changed.
        invalidate();
    }

    public void setZoomScaleType(ZoomScaleType zoomScaleType) {
        this.zoomScaleType = zoomScaleType;
        // The controller must already exist; initZoomAttributes creates it before installing the
        // first scale type.
        zoomScaleType.setGestureHelper(zoomableGestureHelper);
        getHierarchy().setActualImageScaleType(zoomScaleType);
        resetScaleType();
    }

    public ZoomScaleType getZoomScaleType() {
        return zoomScaleType;
    }

    public ZoomableController getZoomableGestureHelper() {
        return zoomableGestureHelper;
    }

    public float getDegree() {
        return getZoomableGestureHelper().getRotation();
    }

    public Matrix getZoomMatrix() {
        return getZoomableGestureHelper().getDrawMatrix();
    }

    private void initZoomAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Created before the scale type so that setZoomScaleType can attach it.
        zoomableGestureHelper = new ZoomableController(context, this);
        setZoomScaleType(createZoomScaleType());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZoomableDrawee, defStyle, 0);
        boolean focusCrop = a.getBoolean(R.styleable.ZoomableDrawee_zoomable_drawee_focus_crop, false);
        setFocusCrop(focusCrop);
        a.recycle();
    }

    protected ZoomScaleType createZoomScaleType() {
        return new FocusCropZoomScaleType();
    }


    @Override
    public void loadRequest(FetchRequestBuilder builder) {
        resetScaleType();
        super.loadRequest(builder);
    }


    @Override
    public Drawable getTopLevelDrawable() {
        return null == getHierarchy() ? null : getHierarchy().getTopLevelDrawable();
    }

    @Override
    public RectF getViewRect(RectF viewRect) {
        viewRect.set(0, 0, getWidth(), getHeight());
        return viewRect;
    }

    @Override
    public RectF getImageRect(RectF imageRect) {
        return getZoomScaleType().getImageBounds(imageRect);
    }

    @Override
    public RectF getLimitRect(RectF screenRect) {
        screenRect.set(0, 0, getWidth(), getHeight());
        return screenRect;
    }

    @Override
    public Matrix getBaseMatrix(RectF viewRect, RectF imageRect, RectF limitRect, Matrix outMatrix) {
        return getZoomScaleType().getBaseMatrix(outMatrix);
    }

    @Override
    public float getMinScale(RectF viewRect, RectF imageRect, RectF limitRect) {
        // Fit scale: the smaller of the width and height ratios, so the whole image fits inside
        // the limit rect.
        return Math.min(limitRect.width() / imageRect.width(), limitRect.height() / imageRect.height());
    }

    @Override
    public float getMaxOverScale(RectF viewRect, RectF imageRect, RectF limitRect) {
        // Twice the fill scale, but at least 3; for example, a 1080x1920 view and a 540x960 image
        // give a fill of 2, so 4.
        float fillScale = Math.max(viewRect.width() / imageRect.width(), viewRect.height() / imageRect.height());
        fillScale *= 2f;
        return fillScale < 3f ? 3f : fillScale;
    }

    @Override
    public float getMinOverScale(RectF viewRect, RectF imageRect, RectF limitRect) {
        // The scale at which the smaller side shrinks to 100 pixels, capped at 0.1; for example, a
        // 500x500 image gives 0.2, which is returned as 0.1.
        float min = Math.max(100f / imageRect.width(), 100f / imageRect.height());
        return min > 0.1f ? 0.1f : min;
    }

    @Override
    public float getMaxScale(RectF viewRect, RectF imageRect, RectF limitRect) {
        // Fill scale, raised to at least 1, times 3.
        float max = Math.max(viewRect.width() / imageRect.width(), viewRect.height() / imageRect.height());
        max = max < 1f ? 1f : max;
        return max * 3f;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Ignored here, including the call WdImageView makes while reading its attributes; the scale
     * type changes only through setZoomScaleType.
     */
    @Deprecated
    @Override
    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {

    }

    public void setOnTapListener(ZoomableController.TapListener tapListener) {
        getZoomableGestureHelper().setTapListener(tapListener);
    }

    public void setOnLongPressListener(ZoomableController.LongPressListener longPressListener) {
        getZoomableGestureHelper().setLongPressListener(longPressListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stamping the touch time stops the first animation step after a gesture from counting the
        // whole idle time as elapsed.
        lastUpdateTime = SystemClock.uptimeMillis();
        // Falls back to normal view handling only when the controller does not consume the event.
        return getZoomableGestureHelper().onTouchEvent(event) ? true : super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing while the controller reports that the animation needs more steps.
        if (advanceAnimation()) {
            postInvalidate();
        }
    }

    protected boolean advanceAnimation() {
        long curTime = SystemClock.uptimeMillis();
        // Elapsed time in seconds since the last touch, reset or step.
        boolean needUpdate = getZoomableGestureHelper().stepAnimation((curTime - lastUpdateTime) / 1000f);
        lastUpdateTime = curTime;
        return needUpdate;
    }

    protected void resetScaleType() {
        // Restarting the clock together with the reset keeps the next step's time delta small.
        lastUpdateTime = SystemClock.uptimeMillis();
        zoomScaleType.resetState();
    }
}
