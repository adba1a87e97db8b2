/*
 * Relative layout whose touch interception is switched by the fullyOpen flag; the flag starts
 * true, so the layout behaves as a plain RelativeLayout until it is told otherwise.
 */
package com.jalnelix.sword.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 面板和弹层的容器。未完全展开（动画进行中）时拦下触摸，子 view 收不到。
 */
public class TouchLayout extends RelativeLayout {

    private boolean fullyOpen = true;

    public TouchLayout(Context context) {
        super(context);
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFullyOpen(boolean fullyOpen) {
        this.fullyOpen = fullyOpen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the gesture to this layout's own onTouchEvent, and a child already
        // in the middle of a gesture gets ACTION_CANCEL.
        return !fullyOpen || super.onInterceptTouchEvent(ev);
    }
}
