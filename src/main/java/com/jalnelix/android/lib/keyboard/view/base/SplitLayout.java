/*
 * Lets the user drag children that implement DragTarget. Each DOWN or POINTER_DOWN picks the child
 * nearest on screen to the touch and starts a drag for it unless it is already being dragged. MOVE
 * events then deliver per-pointer deltas, and UP or POINTER_UP ends the matching drag with its
 * average speed. A new DOWN or a CANCEL cancels every running drag. dispatchTouchEvent wraps the
 * inherited dispatch so a CANCEL arriving in a nested call is replayed once the outer call
 * finishes, and it always reports the event as consumed.
 */
package com.jalnelix.android.lib.keyboard.view.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.jalnelix.android.lib.keyboard.util.ObjectPool;
import com.jalnelix.uikit.util.ViewBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class SplitLayout extends AutoLayout {
    /**
     * True while super.dispatchTouchEvent runs, which marks any re-entrant call as nested.
     */
    private boolean dispatching;
    private boolean cancelPending;

    private Rect hitRect;
    /**
     * One state per active drag and at most one per target, so several pointers can drag different
     * children at once.
     */
    private List<DragState> dragStates;

    public SplitLayout(Context context) {
        super(context);
        init();
    }

    public SplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dispatching = false;
        cancelPending = false;

        hitRect = new Rect();
        dragStates = new ArrayList<SplitLayout.DragState>();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // a CANCEL arriving during a nested dispatch is replayed after the outer dispatch returns
        if (!dispatching) {
            cancelPending = false;
            dispatching = true;
            super.dispatchTouchEvent(ev);
            dispatching = false;

            if (cancelPending) {
                // A synthetic CANCEL with zero times and coordinates, built only to carry the
                // cancel action.
                ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                super.dispatchTouchEvent(ev);
                ev.recycle();
            }
        } else {
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                cancelPending = true;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionCode = event.getActionMasked();
        float hitX, hitY;

        // A new gesture or a cancel first ends every running drag, newest first, calling cancel on
        // each target before its state is recycled.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            for (int i = dragStates.size() - 1; i >= 0; i--) {
                dragStates.get(i).target.cancel();
                dragStates.remove(i).recycle();
            }
        }
        if (action == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            // check if any new drag starts
            hitX = pointerX(event, event.getActionIndex());
            hitY = pointerY(event, event.getActionIndex());
            View result = null;
            float resultDistX = 0, resultDistY = 0;

            // Scans children from the last index to the first and measures the screen distance
            // from the touch to each child's bounds, which is 0 on any axis the touch lies within.
            // For example, a touch 10 px left of A and 20 px below B picks A.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child != null) {
                    ViewBounds.getScreenBounds(child, hitRect);
                    float distX, distY;

                    if (hitX < hitRect.left) {
                        // to left
                        distX = hitRect.left - hitX;
                    } else if (hitX > hitRect.right) {
                        // to right
                        distX = hitX - hitRect.right;
                    } else {
                        distX = 0;
                    }

                    if (hitY < hitRect.top) {
                        // to top
                        distY = hitRect.top - hitY;
                    } else if (hitY > hitRect.bottom) {
                        // to bottom
                        distY = hitY - hitRect.bottom;
                    } else {
                        distY = 0;
                    }

                    // nearest child by summed distance, ties go to the smaller vertical distance
                    if (result == null || distX + distY < resultDistX + resultDistY
                            || (distX + distY == resultDistX + resultDistY && distY < resultDistY)) {
                        resultDistY = distY;
                        resultDistX = distX;
                        result = child;
                    }
                }
            }

            // Only a DragTarget child starts a drag, and a target already being dragged by another
            // pointer does not get a second one.
            if (result instanceof DragTarget) {
                boolean otherWorking = false;
                for (DragState d : dragStates) {
                    if (d.target == result) {
                        otherWorking = true;
                        break;
                    }
                }

                if (!otherWorking) {
                    // Brought to front so the dragged child is drawn above its siblings.
                    bringChildToFront(result);

                    DragState newState = DragState.obtain();
                    newState.target = (DragTarget) result;
                    newState.pointerId = event.getPointerId(event.getActionIndex());
                    newState.lastX = hitX;
                    newState.lastY = hitY;
                    newState.downX = hitX;
                    newState.downY = hitY;
                    // Recorded on the animation clock; the same clock is read at the end to
                    // compute speed.
                    newState.downTime = AnimationUtils.currentAnimationTimeMillis();

                    newState.target.dragStart(hitX, hitY);
                    dragStates.add(newState);
                }
            }
        }
        // Comparing the unmasked action is enough because MOVE carries no pointer index. Each drag
        // tracks only its own pointer and receives the change since the last event, and
        // lastX/lastY advance by the same delta.
        if (action == MotionEvent.ACTION_MOVE) {
            for (DragState dragState : dragStates) {
                if (dragState.pointerId != -1) {
                    int index = event.findPointerIndex(dragState.pointerId);
                    if (index != -1) {
                        float deltaX = pointerX(event, index) - dragState.lastX;
                        float deltaY = pointerY(event, index) - dragState.lastY;

                        dragState.lastX += deltaX;
                        dragState.lastY += deltaY;
                        dragState.target.dragMove(deltaX, deltaY);
                    }
                }
            }
        }
        // Ends only the drags owned by the pointer being lifted.
        if (action == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP) {
            int upPointerId = event.getPointerId(event.getActionIndex());

            for (int i = dragStates.size() - 1; i >= 0; i--) {
                DragState dragState = dragStates.get(i);
                if (dragState.pointerId == upPointerId) {
                    long elapsed = AnimationUtils.currentAnimationTimeMillis() - dragState.downTime;
                    float speedX = 0, speedY = 0;

                    // Speed is the average from down to up in pixels per millisecond, so 300 px
                    // over 150 ms gives 2. With zero elapsed time, or the pointer missing from the
                    // event, both speeds stay 0.
                    if (elapsed > 0 && dragState.pointerId != -1) {
                        int index = event.findPointerIndex(dragState.pointerId);
                        if (index != -1) {
                            speedX = (pointerX(event, index) - dragState.downX) / elapsed;
                            speedY = (pointerY(event, index) - dragState.downY) / elapsed;
                        }
                    }
                    dragState.target.dragEnd(speedX, speedY);
                    dragStates.remove(i).recycle();
                }
            }
        }
        // Always consumed, so this layout keeps receiving the MOVE and UP events that follow a
        // DOWN.
        return true;
    }

    /**
     * Returns the screen X of the given pointer: rawX minus getX is the view's screen offset,
     * which is added to that pointer's local X. With rawX 300, getX 100 and getX(1) 150 the result
     * is 350.
     */
    private float pointerX(MotionEvent event, int pointerIndex) {
        return event.getRawX() - event.getX() + event.getX(pointerIndex);
    }

    private float pointerY(MotionEvent event, int pointerIndex) {
        return event.getRawY() - event.getY() + event.getY(pointerIndex);
    }

    /**
     * Drag callbacks: start receives screen coordinates, move receives per-event deltas, and end
     * receives the average speed in px/ms. cancel is called when a new DOWN or a CANCEL interrupts
     * the drag.
     */
    public interface DragTarget {
        void dragStart(float x, float y);

        void dragMove(float deltaX, float deltaY);

        void dragEnd(float speedX, float speedY);

        void cancel();
    }

    // state for a drag
    private static class DragState {
        private static ObjectPool<DragState> pool = new ObjectPool<DragState>() {
            @Override
            protected DragState create() {
                return newState();
            }

            protected DragState newState() {
                return new DragState();
            }
        };

        public DragTarget target;
        public int pointerId;
        public float lastX, lastY;
        public float downX, downY;
        public long downTime;

        public static DragState obtain() {
            return pool.acquire();
        }

        public void recycle() {
            // The target is cleared so a pooled state holds no view reference.
            target = null;
            pool.release(this);
        }
    }

}
