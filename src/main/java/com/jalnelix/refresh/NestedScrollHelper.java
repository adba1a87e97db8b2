package com.jalnelix.refresh;

import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.uikit.predraw.DragGestureDetector;

/**
 * Holder of the delegate that handles nested scrolling and touch handling for a {@link NestedScrollDelegate.ScrollCallback}.
 */
public class NestedScrollHelper {

    // Internal delegate class to help with nested scrolling.
    protected static class NestedScrollDelegate {

        public interface ScrollCallback {
            public abstract boolean canScroll(float deltaX, float deltaY);
            public abstract void onScroll(float deltaX, float deltaY);
            public abstract void onTouchDown();
            public abstract void onTouchUp();
        }

        // Action of the last touch event.
        private int action = 0;
        // Cached deltaX and deltaY from the last recognized move event.
        private float deltaX = 0;
        private float deltaY = 0;
        // Whether a nested pre-scroll happened for the current touch event.
        private boolean nestedScrolling = false;
        // Whether the child is actually being "dragged" by us.
        private boolean dragging = false;
        // Gesture detector that recognizes drag and move actions and supplies the cached deltas.
        private DragGestureDetector gestureDetector;
        // Callback that bridges the delegate with RefreshView's logic for drag/pull and release events.
        private ScrollCallback callback;
        // When set, the first move deltas before a drag are snapped to -1, 0 or +1 per axis.
        public static boolean snapDirection = false;

        /**
         * Creates a new {@link NestedScrollHelper.NestedScrollDelegate} that links to a
         * {@link com.jalnelix.refresh.NestedScrollHelper.NestedScrollDelegate.ScrollCallback}. The scroll callbacks
         * are used to communicate the necessary touch actions to the RefreshView, as well as to query on how to
         * dispatch actions from the RefreshView's logic.
         *
         * @param callback The callback receiving the touch and scroll actions.
         */
        public NestedScrollDelegate(ScrollCallback callback) {
            this.callback = callback;
            gestureDetector = new DragGestureDetector(new DragGestureDetector.DragCallback() {
                @Override
                public boolean shouldStartDrag(float deltaX, float deltaY) {
                    return true;
                }

                @Override
                public boolean onMove(float deltaX, float deltaY) {
                    // If 'snap direction' flag is set and no drag is running, the deltas are snapped to -1
                    // (negative), 0 or +1 (positive).
                    if(snapDirection && !dragging) {
                        // The snapped deltas only give the direction to canScroll until a drag
                        // starts.
                        NestedScrollDelegate.this.deltaX = deltaX == 0 ? 0 : (deltaX > 0 ? +1 : -1);
                        NestedScrollDelegate.this.deltaY = deltaY == 0 ? 0 : (deltaY > 0 ? +1 : -1);
                    } else {
                        NestedScrollDelegate.this.deltaX = deltaX;
                        NestedScrollDelegate.this.deltaY = deltaY;
                    }
                    return false;
                }

                @Override
                public void onRelease(float velocityX, float velocityY) {
                    // Ignore.
                }

                @Override
                public void onCancel() {
                    // Ignore.
                }
            });
        }

        public boolean isTracking() {
            return gestureDetector.isPointerActive();
        }

        // Called with each touch event before it is dispatched. A touch-down resets the drag state.
        public void onTouch(MotionEvent ev) {
            action = ev.getAction();
            // The deltas are reset for each event, so a stale move is never applied twice.
            deltaX = deltaY = 0;
            nestedScrolling = false;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    callback.onTouchDown();
                    break;
            }
            gestureDetector.interceptTouchEvent(ev);
            gestureDetector.handleDragMove(ev);
        }

        // Called with each touch event after it is dispatched. While dragging without a nested pre-scroll, the cached
        // deltas are still applied; an up or cancel event ends the touch.
        public void onTouchEnd(MotionEvent ev) {
            if(!nestedScrolling) {
                if(dragging) {
                    // If the drag continues without a nested pre-scroll from the child, the pull
                    // is still advanced by the negated move deltas.
                    callback.canScroll(-deltaX, -deltaY);
                }
            }
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callback.onTouchUp();
                    break;
            }
        }

        // This event simulates onNestedPreScroll.
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            nestedScrolling = true;
            // See if being dragged; the scroll is passed on when the drag ends.
            if(dragging != callback.canScroll(-deltaX, -deltaY)) {
                if(!(dragging = !dragging)) {
                    callback.onScroll(-deltaX, -deltaY);
                }
            }
            // While dragging, the whole pre-scroll is consumed, so the child does not scroll
            // together with the pull.
            if(dragging) {
                consumed[0] += dx;
                consumed[1] += dy;
            }
        }

    }

}
