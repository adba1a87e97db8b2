/*
 * Abstract RelativeLayout that acts as a nested-scrolling parent for its direct children. Every
 * touch event it dispatches is shown to a NestedScrollDelegate before and after normal dispatch,
 * and pre-scroll deltas are also forwarded to that delegate. The class passes itself to the
 * delegate as its ScrollCallback. A NestedScrollingParentHelper keeps the accepted scroll axes.
 * Subclasses supply isSettled, which decides whether child flings are swallowed.
 */
package com.jalnelix.refresh;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class NestedParent extends RelativeLayout implements
        NestedScrollingParent,
        NestedScrollHelper.NestedScrollDelegate.ScrollCallback {

    private NestedScrollingParentHelper nestedHelper;
    private NestedScrollHelper.NestedScrollDelegate touchTracker;

    public NestedParent(Context context) {
        super(context);
        this.initHelpers();
    }

    public NestedParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initHelpers();
    }

    public NestedParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initHelpers();
    }

    private void initHelpers() {
        // Being clickable makes this layout take the down event even when no child does, so later
        // events of the gesture still pass through dispatchTouchEvent.
        setClickable(true);
        this.nestedHelper = new NestedScrollingParentHelper(this);
        // The delegate is built with this view as its callback, so it can only be created once the
        // view exists.
        this.touchTracker = new NestedScrollHelper.NestedScrollDelegate(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees each event before the children get it and again after dispatch
        // returns, whatever the children did with it.
        this.touchTracker.onTouch(ev);
        boolean ret = super.dispatchTouchEvent(ev);
        this.touchTracker.onTouchEnd(ev);
        return ret;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only direct children start a nested scroll with this parent; deeper descendants are
        // refused whatever the axes.
        return child == target;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        this.nestedHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        this.nestedHelper.onStopNestedScroll(target);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The delegate may write into consumed, which decides how much of dx and dy the child
        // still scrolls itself.
        this.touchTracker.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Flings are never claimed after the child has seen them.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // True tells the child the parent consumed the fling, so the child does not fling while
        // the view is pulled.
        return !this.isSettled();
    }

    @Override
    public int getNestedScrollAxes() {
        return this.nestedHelper.getNestedScrollAxes();
    }

    public boolean isTracking() {
        return this.touchTracker.isTracking();
    }

    public abstract boolean isSettled();
}
