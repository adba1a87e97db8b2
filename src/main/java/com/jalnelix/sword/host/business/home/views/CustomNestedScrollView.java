/*
 * A vertical scroll container that stops intercepting a gesture once the finger moves sideways by
 * more than the touch slop, leaving that drag to its children. For any other move it falls back to
 * NestedScrollView's own interception. The sideways distance is measured from the last recorded x,
 * which is updated on each small move.
 */
package com.jalnelix.sword.host.business.home.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomNestedScrollView extends NestedScrollView {

    /**
     * This holds the x of the down event, then moves to the current x on each move that stays
     * within the slop.
     */
    float lastX;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // leave horizontal drags to the children
                if(Math.abs(ev.getX() - lastX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()){
                    return false;
                }else{
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
