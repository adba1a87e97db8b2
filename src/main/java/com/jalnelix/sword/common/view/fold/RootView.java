/*
 * Extends the refresh view so that its drags can cooperate with the nearest ancestor implementing
 * FoldCallback. Touch down, scroll and touch up are reported to that ancestor, which may rewrite
 * the scroll offsets or override the scroll and isSettled results. After enableFold, a
 * FoldTouchHelper gets first say in dispatch, intercept and touch handling. The helper feeds its
 * own drags back through onTouchDown, canScroll and onTouchUp; without it every override falls
 * through to the base view.
 */
package com.jalnelix.sword.common.view.fold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.jalnelix.refresh.RefreshCompat;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.uikit.predraw.DragGestureDetector;

/**
 * 折叠支持类
 */
public class RootView extends RefreshView {
    /**
     * Null until enableFold; while null, touch handling, orientation and nested-scroll checks
     * defer to the base view.
     */
    private FoldTouchHelper gestureHelper;

    public RootView(Context context) {
        super(context);
        initTouchPoint();
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchPoint();
    }

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchPoint();
    }

    public interface FoldCallback {
        void onFoldStart(RootView foldLayout);

        Boolean onFoldTouch(RootView foldLayout, float[] numArray);

        void onFoldEnd(RootView foldLayout);

        /**
         * A null result leaves the decision to the base isSettled.
         */
        Boolean canFold(RootView rootView);

        class CallbackFinder {
            public static FoldCallback findCallback(View view) {
                // The walk starts at the parent, so this view is never its own callback, and the
                // nearest matching ancestor wins. The lookup repeats on every event instead of
                // being cached.
                for (ViewParent parent = view != null ? view.getParent() : null; parent != null; parent = parent.getParent()) {
                    if (parent instanceof FoldCallback) {
                        return (FoldCallback) parent;
                    }
                }
                return null;
            }
        }
    }

    /**
     * A reused offset buffer handed to onFoldTouch, with x at index 0 and y at index 1.
     */
    private float[] touchPoint;
    private void initTouchPoint() {
        touchPoint = new float[2];
    }

    /**
     * Pull gestures are turned off, and any earlier helper is replaced by a new one.
     */
    public void enableFold(boolean orientationHorizontal) {
        setPullEnabled(false, false);
        gestureHelper = new FoldTouchHelper(orientationHorizontal);
    }

    /**
     * Calls the base isSettled directly, so the FoldCallback override in isSettled has no effect
     * here.
     */
    public boolean isUnsettled() {
        return !super.isSettled();
    }

    public boolean isHorizontal() {
        return gestureHelper != null
                ? gestureHelper.isHorizontal()
                : RefreshCompat.OrientationUtil.isHorizontal(getNestedChild());
    }

    /**
     * With a helper this is always true, because shouldConsume ignores dragForward.
     */
    public boolean consumeNestedScroll(boolean dragForward) {
        return gestureHelper != null ? gestureHelper.shouldConsume(dragForward)
                : RefreshCompat.ScrollableChecker.isAtEdge(dragForward, getNestedChild());
    }

    @Override
    public void onTouchDown() {
        FoldCallback callback = FoldCallback.CallbackFinder.findCallback(this);
        if (callback != null) {
            callback.onFoldStart(this);
        }
        super.onTouchDown();
    }

    @Override
    public boolean canScroll(float offsetX, float offsetY) {
        touchPoint[0] = offsetX;
        touchPoint[1] = offsetY;

        // 回调可修改 touchPoint 中的偏移量
        FoldCallback callback = FoldCallback.CallbackFinder.findCallback(this);
        Boolean result = callback == null ? null : callback.onFoldTouch(this, touchPoint);

        // The base runs even when the callback has decided, so its side effects see the possibly
        // rewritten offsets; only its return value is dropped.
        boolean dispatch = super.canScroll(touchPoint[0], touchPoint[1]);
        return result == null ? dispatch : result;
    }

    /**
     * The base drag ends before the callback is told, the reverse of onTouchDown.
     */
    @Override
    public void onTouchUp() {
        super.onTouchUp();
        FoldCallback callback = FoldCallback.CallbackFinder.findCallback(this);
        if (callback != null) {
            callback.onFoldEnd(this);
        }
    }

    @Override
    public boolean isSettled() {
        FoldCallback callback = FoldCallback.CallbackFinder.findCallback(this);
        Boolean result = callback == null ? null : callback.canFold(this);
        // Evaluated whatever the callback answers.
        boolean dispatch = super.isSettled();
        return result == null ? dispatch : result;
    }

    /**
     * A non-null helper answer ends dispatch without the base call; null means the helper has no
     * opinion.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Boolean result = null;
        if (gestureHelper != null) {
            result = gestureHelper.interceptTouchEvent(event);
            if (result != null) {
                return result;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureHelper != null) {
            Boolean result = gestureHelper.handleDragMove(event);
            if (result != null) {
                return result;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (gestureHelper != null) {
            Boolean result = gestureHelper.shouldConsumeTouch(event);
            if (result != null) {
                return result;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * The helper is told before the request propagates through the base call.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean intercept) {
        if (gestureHelper != null) {
            gestureHelper.cancelTap(intercept);
        }
        super.requestDisallowInterceptTouchEvent(intercept);
    }

    private class FoldTouchHelper extends DragGestureDetector {
        private boolean horizontal;
        public FoldTouchHelper(boolean horizontal) {
            // Drag events are routed into the same methods the base refresh logic drives, so the
            // FoldCallback ancestor sees helper drags and base drags alike.
            super(new DragGestureDetector.DragCallback() {
                @Override
                public boolean shouldStartDrag(float offsetX, float offsetY) {
                    RootView.this.onTouchDown();
                    return true;
                }

                @Override
                public boolean onMove(float offsetX, float offsetY) {
                    // Offsets are negated before canScroll. Its result is ignored, and the move is
                    // always reported as handled.
                    RootView.this.canScroll(-offsetX, -offsetY);
                    return true;
                }

                @Override
                public void onRelease(float offsetX, float offsetY) {
                    RootView.this.onTouchUp();
                }

                @Override
                public void onCancel() {
                    // A cancel is treated as a release at zero offset, so onTouchUp and onFoldEnd
                    // still run.
                    this.onRelease(0, 0);
                }
            }, RootView.this, horizontal, !horizontal);

            this.horizontal = horizontal;
        }

        public boolean isHorizontal() {
            return this.horizontal;
        }

        public boolean shouldConsume(boolean dragForward) {
            return true;
        }
    }
}
