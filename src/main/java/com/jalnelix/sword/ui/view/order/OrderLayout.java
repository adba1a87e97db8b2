/*
 * Base swipe layout that builds a SwipeHelper and records a start time in onRefresh, which the
 * constructor calls, so subclasses can delay work relative to that moment through computeDelay. It
 * also clears a touchConsumed flag on every ACTION_DOWN, and onInterceptTouchEvent intercepts
 * whenever that flag is true.
 */
package com.jalnelix.sword.ui.view.order;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.jalnelix.sword.ui.view.base.SwipeLayout;
import com.jalnelix.sword.ui.view.base.SwipeSupport;

public abstract class OrderLayout extends SwipeLayout implements SwipeSupport.SwipeHelper.SwipeListener {

    protected SwipeSupport.SwipeHelper swipeHelper;
    private long startTimeMillis;
    private boolean touchConsumed;

    public OrderLayout(Context context) {
        super(context);
        // Runs during construction, so an override in a subclass executes before that subclass's
        // own field initializers.
        onRefresh();
    }

    protected void onRefresh() {
        //初始化滑动辅助工具
        swipeHelper = new SwipeSupport.SwipeHelper(this);

        startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        touchConsumed = false;
    }

    //返回delay减去自初始化以来已经过的时间，最小为0
    protected long computeDelay(long delay) {
        // Example: started at 1000, now 1300, delay 500 gives 200 ms left; at 1700 it would be
        // -200, clamped to 0.
        long rt = startTimeMillis - AnimationUtils.currentAnimationTimeMillis() + delay;
        return rt >= 0 ? rt : 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with the flag cleared.
            touchConsumed = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev) || touchConsumed;
    }
}
