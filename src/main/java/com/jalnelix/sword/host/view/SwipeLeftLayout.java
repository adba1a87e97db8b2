/*
 * Row that slides sideways on drag: child 1 (`backView`) can be dragged left by up to the width of
 * child 0 (`frontView`), and `frontView` moves with it. ViewDragHelper tracks the gesture. Release
 * speed and distance decide whether the row snaps open or closed, and `computeScroll` advances the
 * snap animation. While a drag is active, the parent RecyclerView's `CustomSymbolManager` has
 * vertical scrolling turned off. A pre-draw check closes an open row as soon as its position on
 * screen changes.
 */
package com.jalnelix.sword.host.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelix.sword.host.business.mine.helper.CustomSymbolManager;

/**
 * 拖动时禁止父RecyclerView滚动
 */

public class SwipeLeftLayout extends FrameLayout {

    /**
     * Child 0 of the inflated layout. Closed, it sits to the right of `backView`. Open, it ends at
     * x = `backWidth`.
     */
    private View frontView;
    private View backView;

    private int frontWidth;
    private int frontHeight;
    private int backWidth;
    private int contentHeight;

    /**
     * Current target state, set by `openView` and `closeView` before any animation finishes.
     */
    private Status status = Status.Close;
    /**
     * Whether a release animates to the open or closed position or jumps there directly.
     */
    private boolean smooth = true;

    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public void onViewDragStateChanged(int state) {
            // Assumes that a RecyclerView parent uses a `CustomSymbolManager` as its layout
            // manager. The cast fails for any other manager.
            ViewParent parent = getParent();
            CustomSymbolManager layoutManager = null;
            if (parent instanceof RecyclerView) {
                RecyclerView v = (RecyclerView) parent;
                layoutManager = (CustomSymbolManager) v.getLayoutManager();
            }

            switch (state) {
                case ViewDragHelper.STATE_DRAGGING:
                    // 手指按下时(STATE_DRAGGING)，禁止滚动
                    if (layoutManager != null) {
                        layoutManager.setVerticalScrollEnabled(false);
                    }
                    break;
                default:
                    // 恢复
                    if (layoutManager != null) {
                        layoutManager.setVerticalScrollEnabled(true);
                    }

            }
        }

        @Override
        public boolean tryCaptureView(View view, int i) {
            // Only `backView` can be captured, so touches that start on `frontView` do not begin a
            // drag.
            return view == backView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == backView) {
                //限制,不然一直左滑
                if (left <= 0) {
                    // Keeps `left` in the range [-frontWidth, 0]. For example, with frontWidth
                    // 200, left -260 becomes -200, and any positive left becomes 0.
                    return Math.max(left, -frontWidth);
                }
            }

            return 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range allows the helper to capture the view even when its children handle
            // clicks.
            return frontWidth;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (backView == changedView) {
                // Moves `frontView` by the same dx so the two children stay side by side.
                frontView.offsetLeftAndRight(dx);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == backView) {
                ViewParent parent = getParent();
                if (parent instanceof RecyclerView) {
                    RecyclerView r = (RecyclerView) parent;
                    CustomSymbolManager layoutManager = (CustomSymbolManager) r.getLayoutManager();
                    layoutManager.setVerticalScrollEnabled(true);
                }

                //速度为0且超过一半时打开
                if (xvel == 0 && Math.abs(backView.getLeft()) > frontWidth / 2f) {
                    openView(smooth);
                } else if (xvel < 0) {
                    openView(smooth);
                } else {
                    closeView(smooth);
                }
            }
        }
    };
    private Status prevStatus = Status.Close;
    private ViewDragHelper dragHelper;


    public SwipeLeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    int lastTop;
    int currentTop;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Screen position is compared with the previous frame. Any vertical move, such as a
            // list scroll, closes an open row with animation.
            int[] locs = new int[2];
            SwipeLeftLayout.this.getLocationOnScreen(locs);
            currentTop = locs[1];
            if (Math.abs(currentTop - lastTop) > 0) {
                if (status == Status.Open) {
                    setStatus(Status.Close, true);
                }
            }
            lastTop = currentTop;
            // Returning true lets the draw continue.
            return true;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (preDrawListener != null) {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Sets `status` before calling `openView` or `closeView`, which then record it again as
     * `prevStatus`.
     */
    public void setStatus(Status status, boolean animate) {
        this.status = status;
        if (status == Status.Open)
            openView(animate);
        else
            closeView(animate);
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public SwipeLeftLayout(Context context) {
        this(context, null);
    }

    private void closeView(boolean animate) {

        prevStatus = status;
        status = Status.Close;

        if (animate) {
            // Slides `backView` back to x 0. A true return means frames remain, so an invalidate
            // is posted to drive `computeScroll`.
            if (dragHelper.smoothSlideViewTo(backView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(SwipeLeftLayout.this);
            }
        } else {
            // The direct path needs `frontView` and `backView` already assigned and their sizes
            // recorded by `onSizeChanged`.
            layoutByStatus(status);
        }
    }

    private void layoutByStatus(Status status) {
        if (status == Status.Close) {
            // Example with backWidth 1080 and frontWidth 200: closed, `backView` spans 0..1080 and
            // `frontView` spans 1080..1280.
            frontView.layout(backWidth, 0, backWidth + frontWidth, contentHeight);
            backView.layout(0, 0, backWidth, contentHeight);
        } else {
            // Open, with the same numbers: `backView` spans -200..880 and `frontView` spans
            // 880..1080.
            frontView.layout(backWidth - frontWidth, 0, backWidth - frontWidth + frontWidth, contentHeight);
            backView.layout(-frontWidth, 0, backWidth - frontWidth, contentHeight);
        }
    }

    private void openView(boolean animate) {

        prevStatus = status;
        status = Status.Open;

        if (animate) {
            if (dragHelper.smoothSlideViewTo(backView, -frontWidth, 0)) {
                ViewCompat.postInvalidateOnAnimation(SwipeLeftLayout.this);
            }
        } else {
            layoutByStatus(status);
        }

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Moves the settle one step on each frame and keeps posting frames until the helper
        // reports it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(SwipeLeftLayout.this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // A cancelled gesture resets the helper so it holds no stale drag state.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragHelper.cancel();
            return false;
        } else {
            result = dragHelper.shouldInterceptTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, which the helper needs
        // to track the drag.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must declare exactly this child order: `frontView` first, then `backView`.
        frontView = getChildAt(0);
        backView = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads measured sizes, which are set before the first size change, and uses the back
        // child's height for both children.
        backWidth = backView.getMeasuredWidth();
        contentHeight = backView.getMeasuredHeight();

        frontWidth = frontView.getMeasuredWidth();
        frontHeight = frontView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each layout pass places the children at the closed positions, whatever `status` holds.
        layoutByStatus(Status.Close);
    }

    public enum Status {
        Open,
        Close;
    }

}
