/*
 * Turns a drag into one tap. dragStart marks the key down and dragging, dragEnd passes the release
 * to onTap, and cancel drops the press so that the release does nothing.
 */
package com.jalnelix.android.lib.keyboard.view.base.components;

import android.content.Context;

import com.jalnelix.android.lib.keyboard.view.base.SplitLayout;

/**
 * A key that acts once on release. While the finger is down it shows its selected style (state
 * bit 0x10).
 */
public abstract class SimpleButton extends AnimatedStateView implements SplitLayout.DragTarget {
    /**
     * True from dragStart until release or cancel; dragEnd calls onTap only while it is true.
     */
    private boolean down = false;

    public SimpleButton(Context context) {
        super(context);
    }

    @Override
    public void dragStart(float x, float y) {
        down = true;
        notifyStateChanged(false);
        setDragging(true);
    }

    @Override
    public void dragMove(float deltaX, float deltaY) {
    }

    @Override
    public void dragEnd(float speedX, float speedY) {
        if (down) {
            down = false;
            setDragging(false);
            // notifyStateChanged(true) runs only when onTap reports the tap as unhandled.
            if (!onTap()) {
                notifyStateChanged(true);
            }
        }
    }

    @Override
    public void cancel() {
        down = false;
        setDragging(false);
    }

    /**
     * Called on release; true when the tap was handled.
     */
    protected abstract boolean onTap();
}
