/*
 * Base container for keyboard input views hosted by an InputMethodService. It stacks each non-gone
 * child at its own top-left corner, sizes itself from its wrap-content children, and orders
 * drawing by the subclass's compare. Every touch event first passes through a TouchDispatcher,
 * which lets one pluggable TouchInterceptor watch the gesture and decide whether to claim it, and
 * only then goes to normal child dispatch. An attach listener keeps the attached flag current,
 * calls detachWindows on detach, and while attached checks before each draw whether the service's
 * window is hidden, so the subclass can react in onWindowObscured.
 */
package com.jalnelix.android.lib.keyboard.view.input.base;

import android.app.Dialog;
import android.inputmethodservice.InputMethodService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.jalnelix.android.lib.keyboard.view.base.TouchLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseInputGroup extends ViewGroup implements Comparator<View> {

    private InputMethodService service;
    private TouchDispatcher touchDispatcher;
    private TouchInterceptor interceptor;
    private List<View> sortedChildren;

    protected boolean attached;

    public BaseInputGroup(final InputMethodService service) {
        super(service);
        // Lets getChildDrawingOrder below replace plain index order with the order given by
        // compare.
        setChildrenDrawingOrderEnabled(true);

        attached = false;
        this.service = service;
        this.touchDispatcher = new TouchDispatcher();
        this.interceptor = null;
        this.sortedChildren = new ArrayList<>();

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            // Returning true lets every frame draw; the listener only reports a hidden window to
            // onWindowObscured.
            private final ViewTreeObserver.OnPreDrawListener pdl = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (isWindowHidden(BaseInputGroup.this.service)) {
                        onWindowObscured();
                    }
                    return true;
                }

                // Hidden means the service's dialog window has a decor view that is not VISIBLE; a
                // null anywhere along that chain counts as not hidden.
                private boolean isWindowHidden(InputMethodService service) {
                    if (service != null) {
                        final Dialog dialog = service.getWindow();
                        if (dialog != null) {
                            final Window window = dialog.getWindow();
                            if (window != null) {
                                final View decorView = window.getDecorView();
                                if (decorView != null && decorView.getVisibility() != View.VISIBLE) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            };
            // Stops the same pre-draw listener from being added twice if attach fires again, and
            // from being removed when it was never added.
            private boolean preDrawRegistered = false;

            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;

                if (!preDrawRegistered) {
                    preDrawRegistered = true;
                    getViewTreeObserver().addOnPreDrawListener(pdl);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
                detachWindows();

                if (preDrawRegistered) {
                    preDrawRegistered = false;
                    getViewTreeObserver().removeOnPreDrawListener(pdl);
                }
            }
        });
    }

    protected abstract void detachWindows();

    protected abstract void onWindowObscured();

    public InputMethodService getService() {
        return service;
    }

    public void setTouchInterceptor(TouchInterceptor listener) {
        this.interceptor = listener;
    }

    /**
     * Two passes. First, wrap-content children (and children with no layout params) are measured
     * with the parent's sizes as upper bounds, and the largest result becomes this group's size
     * unless a dimension is EXACTLY. Then every other child is forced to exactly that size.
     * Example: width EXACTLY 1080, height AT_MOST 800 and one wrap child of 1000x300 give
     * 1080x300, and a match-parent sibling is measured at exactly 1080x300.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec),
                heightMode = MeasureSpec.getMode(heightMeasureSpec),
                widthSize = MeasureSpec.getSize(widthMeasureSpec),
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = 0, maxHeight = 0;
        for (int idx = 0; idx < getChildCount(); idx++) {
            View child = getChildAt(idx);
            if (child == null || child.getVisibility() == GONE)
                continue;
            LayoutParams params = child.getLayoutParams();
            // A child counts as wrap-content only if both its width and its height are
            // WRAP_CONTENT; otherwise it is skipped here and sized in the second pass.
            if (params != null && (params.width != LayoutParams.WRAP_CONTENT
                    || params.height != LayoutParams.WRAP_CONTENT))
                continue;
            child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        if (widthMode == MeasureSpec.EXACTLY)
            maxWidth = widthSize;
        if (heightMode == MeasureSpec.EXACTLY)
            maxHeight = heightSize;
        for (int idx = 0; idx < getChildCount(); idx++) {
            View child = getChildAt(idx);
            if (child == null || child.getVisibility() == GONE)
                continue;
            LayoutParams params = child.getLayoutParams();
            if (params != null && (params.width != LayoutParams.WRAP_CONTENT
                    || params.height != LayoutParams.WRAP_CONTENT)) {
                child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int idx = 0; idx < getChildCount(); idx++) {
            View child = getChildAt(idx);
            if (child == null || child.getVisibility() == GONE)
                continue;
            // Children overlap at the group's top-left corner, each in its measured size.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The interceptor sees each event before the children do, whatever super returns.
        touchDispatcher.dispatch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A child asking to keep the gesture drops the interceptor, but only while that
        // interceptor is still undecided.
        if (disallowIntercept) {
            touchDispatcher.reset();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Sorts a scratch list of the children with compare on every call and returns the real index
     * of the i-th sorted child. The list is cleared afterwards, so it holds no views between
     * calls. Collections.sort is stable, so children that compare equal keep their child order.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        for (int idx = 0; idx < getChildCount(); idx++) {
            View child = getChildAt(idx);
            if (child != null) {
                sortedChildren.add(child);
            }
        }
        Collections.sort(sortedChildren, this);
        int index = indexOfChild(i >= 0 && i < sortedChildren.size() ?
                sortedChildren.get(i) : null);
        sortedChildren.clear();
        return index;
    }

    /**
     * Per-gesture state. On ACTION_DOWN the dispatcher takes the interceptor currently set, and
     * intercepting stays true until that interceptor decides. If it decides false, it sees nothing
     * more until the next down. If it decides true, touches in the group are refreshed through
     * TouchLayout and it keeps receiving every event.
     */
    private class TouchDispatcher {
        private boolean intercepting = false;
        private TouchInterceptor activeInterceptor = null;

        public void dispatch(MotionEvent e) {
            final int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    intercepting = true;
                    activeInterceptor = interceptor;
                    break;
                default:
                    break;
            }
            if (activeInterceptor != null) {
                Boolean shouldIntercept = activeInterceptor.intercept(
                        BaseInputGroup.this, e, intercepting);
                if (intercepting && shouldIntercept != null) {
                    intercepting = false;
                    if (!shouldIntercept) {
                        activeInterceptor = null;
                    } else {
                        TouchLayout.refreshTouch(BaseInputGroup.this);
                    }
                }
            }
            // Up or cancel ends the gesture, so the interceptor is dropped only after it has seen
            // the final event.
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activeInterceptor = null;
            }
        }

        /**
         * Only an undecided interceptor is dropped; one that already returned true keeps the
         * gesture.
         */
        public void reset() {
            if (intercepting) {
                activeInterceptor = null;
            }
        }

    }

    public interface TouchInterceptor {

        /**
         * first is true until a decision is made for this gesture, and the result is read only
         * then: null defers, false releases, true claims.
         */
        Boolean intercept(ViewGroup v, MotionEvent e, boolean first);

    }

}
