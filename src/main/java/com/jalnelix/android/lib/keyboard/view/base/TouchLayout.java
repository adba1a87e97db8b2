/*
 * A view group that lets touch handling be switched off and on, with a new setting taking effect
 * at the next DOWN. touchHandled follows the current gesture: it is set at DOWN when enabled,
 * dropped once the children decline an event, and cleared on UP or CANCEL. Turning touch off
 * mid-gesture sends the children a CANCEL, right away or, if a dispatch is running, when it
 * returns. refreshTouch applies this reset to every enabled TouchLayout in a view tree.
 */
package com.jalnelix.android.lib.keyboard.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

public abstract class TouchLayout extends ViewGroup {
    private boolean enabled;            // whether new touches may be dispatched to children
    private boolean touchHandled;       // internal touching dispatching status
    private boolean consumedDown;       // whether the last DOWN was consumed
    /**
     * inDispatch and pendingCancel let a setTouchEnabled(false) made during dispatch defer its
     * cancel until the dispatch ends.
     */
    private boolean inDispatch;
    private boolean pendingCancel;

    public TouchLayout(Context context) {
        super(context);

        enabled = true;
        touchHandled = false;
        consumedDown = false;
        inDispatch = false;
        pendingCancel = false;
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        enabled = true;
        touchHandled = false;
        consumedDown = false;
        inDispatch = false;
        pendingCancel = false;
    }

    public TouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        enabled = true;
        touchHandled = false;
        consumedDown = false;
        inDispatch = false;
        pendingCancel = false;
    }

    public boolean isTouchEnabled() {
        return enabled;
    }

    /**
     * Enabling takes effect only at the next DOWN. Disabling with a gesture in progress cancels
     * the children at once when outside a dispatch; inside a dispatch the cancel is deferred.
     */
    public void setTouchEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (!this.enabled) {
                if (inDispatch) {   // disabled during a dispatch: cancel once it returns
                    pendingCancel = true;
                } else if (touchHandled) {
                    touchHandled = false;
                    MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    super.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reset for each event so that a cancel requested during an earlier dispatch does not
        // carry over.
        pendingCancel = false;
        inDispatch = true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture reaches the children only if touch was enabled at its DOWN.
                touchHandled = enabled; // check new touching
                break;

            default:
                break;
        }

        if (touchHandled) {
            // If the children decline an event, touchHandled becomes false and the rest of the
            // gesture is no longer dispatched to them.
            touchHandled = super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                consumedDown = touchHandled;  // remember whether DOWN was consumed
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchHandled = false;   // when UP or CANCEL, clear touching
                break;
        }

        inDispatch = false;
        if (pendingCancel && touchHandled) {
            touchHandled = false;

            // touch was disabled during the dispatch, so cancel the children now
            MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            super.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }
        return consumedDown;    // reports whether the DOWN of the current touch was consumed
    }

    public static void refreshTouch(View view) {
        // walk the view tree breadth-first and restart touch handling of every enabled TouchLayout
        if (view != null) {
            Queue<View> queue = new LinkedList<View>();

            queue.add(view);
            while (queue.size() > 0) {
                View current = queue.remove();

                if (current instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) current).getChildCount(); i++) {
                        View child = ((ViewGroup) current).getChildAt(i);
                        if (child != null) {
                            queue.add(child);
                        }
                    }
                }

                // Disabling and then enabling cancels any gesture in progress and leaves the
                // layout ready for the next DOWN. When this runs during that layout's dispatch,
                // pendingCancel stays set, so the cancel is sent when that dispatch ends.
                if (current instanceof TouchLayout && ((TouchLayout) current).isTouchEnabled()) {
                    ((TouchLayout) current).setTouchEnabled(false);
                    ((TouchLayout) current).setTouchEnabled(true);
                }
            }
        }
    }
}
