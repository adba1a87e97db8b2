/*
 * Hosts one full-size drawing canvas that takes over a touch gesture from another view group once
 * the finger has moved far enough. TouchHandler, which backs this view's intercept method, keeps
 * the down event. It decides from the distance and direction of movement whether to claim the
 * gesture, then replays it into the PaperCanvas child as raw-coordinate events.
 * onOrientationChanged rebuilds that canvas for the new orientation, and BitmapSource lets other
 * code fetch its draw buffer. A finished stroke dispatches a paint action and clears the
 * container.
 */
package com.jalnelix.android.lib.keyboard.view.input.window;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.components.TouchCanvas;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseInputGroup;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseWindowGroup;

import java.util.List;

public class WritesView extends BaseWindowGroup implements BaseInputGroup.TouchInterceptor {
    private TouchHandler touchHandler;
    private BitmapSource bitmapSource;

    public WritesView(Context context) {
        super(context);
        this.touchHandler = new TouchHandler();
        // Looks up the canvas on every call, because onOrientationChanged replaces it; returns
        // null while no canvas child exists.
        this.bitmapSource = new BitmapSource() {
            @Override
            public TouchCanvas.DrawBuffer getCanvasBitmap() {
                TouchCanvas.DrawBuffer buffer = null;
                for (int i = 0; i < WritesView.this.getChildCount(); i++) {
                    View child = WritesView.this.getChildAt(i);
                    if (child instanceof PaperCanvas) {
                        buffer = ((PaperCanvas) child).getBitmap();
                        break;
                    }
                }
                return buffer;
            }
        };
    }

    public BitmapSource getBitmapSource() {
        return this.bitmapSource;
    }

    @Override
    public Boolean intercept(ViewGroup viewGroup, MotionEvent event, boolean deciding) {
        return this.touchHandler.intercept(viewGroup, event, deciding);
    }

    @Override
    public void onSkinChanged(boolean portrait) {
    }

    @Override
    public void onScaleChanged(boolean portrait) {
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Exactly one canvas child is kept: the old one is removed and replaced by one using the
        // new orientation's skin.
        this.removeAllViews();
        this.addView(new PaperCanvas(portrait));
    }

    @Override
    protected List<Rect> computeRects(boolean portrait, int width, int height) {
        // One pooled rectangle covering the whole window lays out the single canvas child.
        List<Rect> rects = AutoLayout.RectPool.obtainRectList();
        Rect canvas = AutoLayout.RectPool.obtainRect();
        canvas.set(0, 0, width, height);
        rects.add(canvas);
        return rects;
    }

    public interface BitmapSource {
        TouchCanvas.DrawBuffer getCanvasBitmap();
    }

    private class PaperCanvas extends TouchCanvas {
        private boolean portrait;

        public PaperCanvas(boolean portrait) {
            super(WritesView.this.getContext());
            this.portrait = portrait;
        }

        @Override
        protected void refreshSkin() {
            // Picks the portrait or landscape skin entry by the orientation the canvas was built
            // for.
            BaseButtonGroup.SkinButtonFactory.applyCanvasPainter(this,
                    this.portrait ? "WRITES.CANVAS.PAPER" : "_WRITES.CANVAS.PAPER",
                    this.portrait ? 0x10100001 : 0x20100001);
        }

        @Override
        protected boolean onFinished() {
            // Each finished stroke is reported as an action, then the window is hidden.
            boolean handled = WritesView.this.dispatchAction("paint", "write");
            WritesView.this.setContainer(null);
            return handled;
        }

        @Override
        public View getDecorView() {
            return BaseWindowGroup.findRootView(this);
        }
    }

    private class TouchHandler implements BaseInputGroup.TouchInterceptor {
        /**
         * True from the first replayed DOWN until UP or CANCEL; while it is set, the window's own
         * touch handling is turned off.
         */
        private boolean drawing;
        /**
         * 30 dp; movement below this on both axes leaves the decision open.
         */
        private float minDistance;
        /**
         * Copy of the latest ACTION_DOWN, owned here and recycled when replaced; its raw position
         * is the start point for measuring movement and for the replayed stroke.
         */
        private MotionEvent downEvent;

        public TouchHandler() {
            this.drawing = false;
            this.minDistance = 30 * WritesView.this.getContext().getResources().getDisplayMetrics().density;
            // Placeholder at 0,0, so the first real down always has an event to recycle.
            this.downEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0);
        }

        @Override
        public Boolean intercept(ViewGroup viewGroup, MotionEvent event, boolean deciding) {
            Boolean intercept = null;
            int action = event.getAction();
            int maskedAction = event.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.downEvent.recycle();
                    // The event is copied because the framework may reuse the incoming object
                    // after dispatch.
                    this.downEvent = MotionEvent.obtain(event);
                    break;
            }

            // While deciding, returning null leaves the gesture undecided and false gives it back;
            // getting past this block claims it, and the method then returns true.
            if (deciding) {
                // A second finger makes it a multi-touch gesture, which is declined.
                if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
                    return false;
                }
                float deltaX = event.getRawX() - this.downEvent.getRawX();
                float deltaY = event.getRawY() - this.downEvent.getRawY();
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                // For example, at density 2 minDistance is 60 px, so a move 40 px right and 50 px
                // down stays undecided.
                if (absDeltaX < minDistance && absDeltaY < minDistance) {
                    return intercept;
                }
                // an upward swipe steeper than 60 degrees is not taken as writing
                if (deltaY < 0 && Math.sqrt(3) * absDeltaX < absDeltaY) {
                    return false;
                }
                // The gesture now belongs to this view, shown over the group.
                WritesView.this.setContainer(viewGroup);
            }

            // Every event after the claim also reaches this switch; the drawing flag holds back
            // the replayed DOWN until the canvas is attached to a window.
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (this.drawing) {
                        this.dispatchTouch(MotionEvent.ACTION_UP, event.getRawX(), event.getRawY(), event.getSize(), event.getEventTime());
                        WritesView.this.setTouchEnabled(true);
                        this.drawing = false;
                    } else {
                        // A gesture that ended without ever reaching the canvas just clears the
                        // container.
                        WritesView.this.setContainer(null);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled stroke is passed on to the canvas as CANCEL, and the container
                    // is cleared either way.
                    if (this.drawing) {
                        this.dispatchTouch(MotionEvent.ACTION_CANCEL, event.getRawX(), event.getRawY(), event.getSize(), event.getEventTime());
                        WritesView.this.setTouchEnabled(true);
                        this.drawing = false;
                    }
                    WritesView.this.setContainer(null);
                    break;
                default:
                    // The first event after the claim replays the stored DOWN with its original
                    // time and position, so the stroke starts where the finger first touched, not
                    // where interception began.
                    if (!this.drawing && this.hasAttachedCanvas()) {
                        this.drawing = true;
                        WritesView.this.setTouchEnabled(false);
                        this.dispatchTouch(MotionEvent.ACTION_DOWN, this.downEvent.getRawX(), this.downEvent.getRawY(), this.downEvent.getSize(), this.downEvent.getEventTime());
                    }
                    if (this.drawing) {
                        this.dispatchTouch(MotionEvent.ACTION_MOVE, event.getRawX(), event.getRawY(), event.getSize(), event.getEventTime());
                    }
                    break;
            }
            return true;
        }

        private boolean hasAttachedCanvas() {
            View canvas = this.findCanvas();
            return canvas != null && ViewCompat.isAttachedToWindow(canvas);
        }

        private void dispatchTouch(int action, float rawX, float rawY, float size, long eventTime) {
            View canvas = this.findCanvas();
            if (canvas != null) {
                // Each synthetic event carries only raw screen position, size and time; it is sent
                // straight to the canvas and then recycled.
                MotionEvent event = MotionEvent.obtain(0, eventTime, action,
                        rawX, rawY, 0,
                        size, 0, 0, 0,
                        0, 0);
                canvas.dispatchTouchEvent(event);
                event.recycle();
            }
        }

        private View findCanvas() {
            View canvas = null;
            for (int i = 0; i < WritesView.this.getChildCount(); i++) {
                View child = WritesView.this.getChildAt(i);
                if (child instanceof PaperCanvas) {
                    canvas = child;
                    break;
                }
            }
            return canvas;
        }
    }
}
