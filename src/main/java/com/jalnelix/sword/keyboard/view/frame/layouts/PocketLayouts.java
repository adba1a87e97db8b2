/*
 * Gives the view stack a sliding animation by animating each child's translationX through a
 * tweener. When a view is added it starts one screen width to the right and slides to 0, while the
 * views beneath slide to half a screen left. removeView only animates the view past the right edge
 * and leaves it as a child. ShadowListener's pre-draw pass notices a child at rest off screen and
 * posts a ViewRemover that detaches it later; that pass also keeps redrawing while any child is
 * moving. draw paints a fading black shadow over the area left of a sliding view.
 */
package com.jalnelix.sword.keyboard.view.frame.layouts;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalnelix.uikit.predraw.ViewPropertyTweener;

import java.lang.ref.WeakReference;

/**
 * An implementation of the layout stack where views are added
 * in a sliding animation, popping each a half-screen to the left
 * and sliding in from the right.  Removed views slide out to the
 * right and are detached once they have come to rest off-screen.
 */
public class PocketLayouts extends BaseLayouts {
    /**
     * Read once from the display metrics, not from this view's width.
     */
    private int screenWidth;
    private ViewPropertyTweener slider;
    private ShadowListener shadowListener;

    public PocketLayouts(Context context) {
        super(context);
        init();
    }

    public PocketLayouts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PocketLayouts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        slider = new SlideTiming();
        shadowListener = new ShadowListener();
        addOnAttachStateChangeListener(shadowListener);
    }

    /**
     * Puts the children directly at their stacked positions and
     * removes the children that are off-screen.
     */
    public void restackChildren() {
        // Walks from the last child, the top of the stack, downward.
        boolean topmost = true;
        for (int index = getChildCount() - 1; index >= 0; --index) {
            View child = getChildAt(index);
            if (isOffScreen(child)) {
                super.removeView(child);
            } else if (topmost) {
                topmost = false;
                // setValue jumps straight to the position with no animation.
                slider.setValue(child, 0f);
            } else {
                // Integer division: a 1080 px screen gives -540, and a 1081 px screen also gives
                // -540.
                slider.setValue(child, -screenWidth / 2);
            }
        }
    }

    /**
     * Uses the target rather than the current value, so a view counts as off screen from the
     * moment removeView starts it sliding out. A value of exactly screenWidth is still on screen.
     */
    public boolean isOffScreen(View view) {
        return slider.getTarget(view) > screenWidth;
    }

    @Override
    public void addView(View view) {
        // A view shown again while it still slides out is a child yet; it is detached at once so
        // it can be added again on top.
        if (view.getParent() == this) {
            super.removeView(view);
        }
        // Starts just at the right edge; because isOffScreen needs a value above screenWidth, the
        // loop below still animates this view to 0.
        slider.setValue(view, screenWidth);
        super.addView(view);
        boolean topmost = true;
        for (int index = getChildCount() - 1; index >= 0; --index) {
            View child = getChildAt(index);
            if (isOffScreen(child)) continue;
            if (topmost) {
                topmost = false;
                slider.animateTo(child, 0f);
            } else {
                slider.animateTo(child, -screenWidth / 2);
            }
        }
    }

    @Override
    public void removeView(View view) {
        // screenWidth + 1 makes isOffScreen true at once, so the loop skips this view and the next
        // child becomes topmost. The actual detach happens after the slide ends, through
        // ViewRemover.
        slider.animateTo(view, screenWidth + 1);
        boolean topmost = true;
        for (int index = getChildCount() - 1; index >= 0; --index) {
            View child = getChildAt(index);
            if (isOffScreen(child)) continue;
            if (topmost) {
                topmost = false;
                slider.animateTo(child, 0f);
            } else {
                slider.animateTo(child, -screenWidth / 2);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        shadowListener.drawShadows(canvas);
    }

    private static class SlideTiming extends ViewPropertyTweener.TranslationXTweener {
        @Override
        protected long computeDuration(View child, float start, float end) {
            // A product above zero means both ends lie on the same side of the origin. The span is
            // then measured as a distance from 0 on that side. For example, 1000 to 1001 becomes 1
            // to 0.
            if (start * end > 0) {
                if (start > 0) {
                    start = Math.abs(start - end);
                    end = 0f;
                } else {
                    start = -Math.abs(start - end);
                    end = 0f;
                }
            }
            // Duration scales with the distance; distance left of the origin counts double
            float distance = (start > 0 ? 1 : 2) *
                    Math.abs(start) +
                    (end > 0 ? 1 : 2) *
                            Math.abs(end);
            // Scales 300 ms per screen width. On a 1000 px screen, 1000→0 counts 1000 and takes
            // 300 ms; 0→-500 counts 2×500 and also takes 300 ms; 0→1001 takes 300 ms.
            return (long) (distance * 300f /
                    child.getContext().getResources().getDisplayMetrics().widthPixels);
        }

        @Override
        protected TimeInterpolator createInterpolator(View child, float start, float end) {
            return new AccelerateDecelerateInterpolator();
        }
    }

    /**
     * Posts itself to the view's queue so the detach runs outside the current pre-draw pass; the
     * weak reference does not keep the view alive while the post waits.
     */
    private static class ViewRemover implements Runnable {
        private WeakReference<View> viewRef;

        public ViewRemover(View view) {
            if (view != null) {
                viewRef = new WeakReference<View>(view);
                view.post(this);
            }
        }

        @Override
        public void run() {
            if (viewRef != null) {
                View view = viewRef.get();
                if (view != null) {
                    ViewParent parent = view.getParent();
                    // A view shown again after this was posted is no longer off screen and stays.
                    if (parent instanceof PocketLayouts && ((PocketLayouts) parent).isOffScreen(view)) {
                        // The index check covers a parent that no longer lists the view by the
                        // time this runs.
                        int index = ((ViewGroup) parent).indexOfChild(view);
                        if (index >= 0) {
                            ((ViewGroup) parent).removeViewAt(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * The pre-draw listener is registered only while this layout is attached to a window, and the
     * attached flag stops it from being added twice.
     */
    private class ShadowListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        private boolean attached = false;
        private boolean dirty = false;
        private Paint shadowPaint;

        public ShadowListener() {
            shadowPaint = new Paint();
            shadowPaint.setColor(0xFF000000);
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            if (!attached) {
                attached = true;
                getViewTreeObserver().addOnPreDrawListener(this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (attached) {
                attached = false;
                getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }

        @Override
        public boolean onPreDraw() {
            boolean animating = false;
            for (int index = getChildCount() - 1; index >= 0; --index) {
                View child = getChildAt(index);
                // Exact equality means the tween has finished; a child at rest off screen is
                // posted for removal on every pass until it is gone, and later posts find no
                // PocketLayouts parent.
                if (slider.getValue(child) == slider.getTarget(child)) {
                    if (isOffScreen(child)) {
                        new ViewRemover(child);
                    }
                } else {
                    animating = true;
                }
            }
            // dirty keeps one extra invalidate after motion stops, so the final resting frame is
            // drawn.
            if (dirty || animating) {
                dirty = animating;
                invalidate();
            }
            return true;
        }

        /**
         * Works from the top child down, with min tracking the leftmost edge seen so far as a
         * fraction of the width. For example, on a 1000 px view a top child at 250 gives alpha 95
         * over 0..250. A child beneath at -500 drops min below 0, and from then on no more rects
         * are drawn.
         */
        public void drawShadows(Canvas canvas) {
            float min = 1;
            for (int index = getChildCount() - 1; index >= 0; --index) {
                View child = getChildAt(index);
                float left = slider.getValue(child) / getWidth();
                if (min > left) {
                    min = left;
                }
                if (min > 0 && left < 1) {
                    shadowPaint.setAlpha((int) ((1 - left) * 127));
                    canvas.drawRect(0, 0, min * getWidth(), getHeight(), shadowPaint);
                }
            }
        }
    }
}
