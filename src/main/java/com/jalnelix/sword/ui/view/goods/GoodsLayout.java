/*
 * Abstract base for the goods panels: init creates a swipe helper that reports to this view, an
 * idle timer and a touch-block flag. blockTouch makes onInterceptTouchEvent take the rest of the
 * current gesture away from child views. The next ACTION_DOWN clears the flag in
 * dispatchTouchEvent, before the superclass dispatches it.
 */
package com.jalnelix.sword.ui.view.goods;

import android.content.Context;
import android.view.MotionEvent;

import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.ViewHelper;
import com.jalnelix.sword.ui.view.base.BaseLayout;
import com.jalnelix.sword.ui.view.base.helper.IdleTimer;
import com.jalnelix.sword.ui.view.base.helper.SwipeHelper;
import com.jalnelix.sword.ui.view.keyboard.WDIMECandidateView;
import com.jalnelix.sword.util.NetworkUtil;

public abstract class GoodsLayout extends BaseLayout implements SwipeHelper.SwipeListener,
        WDIMECandidateView.Refreshable {
    protected SwipeHelper pageHelper;
    protected IdleTimer idleTimer;
    private boolean touchBlocked;

    public GoodsLayout(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        pageHelper = new SwipeHelper(this);
        // 5 * 60 * 1000 = 300000, which is five minutes if the timer counts milliseconds;
        // WDIMEGoodsView checks isExpired to decide whether to reload.
        idleTimer = new IdleTimer(5 * 60 * 1000L);
        touchBlocked = false;
    }

    /**
     * The mode switch is posted to the view's message queue, so it runs after the current pass,
     * and only while the network is connected; when offline, nothing is scheduled.
     */
    public void scheduleRefresh() {
        if (NetworkUtil.isConnected(getContext())) {
            post(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.setMode(GoodsLayout.this, 2);
                }
            });
        }
    }

    @Override
    public void refreshInputView() {
        WDIMEService.getInstance().refreshInputView();
    }

    /**
     * The block lasts until the next ACTION_DOWN; while it is set, intercepting sends the
     * remaining events of the gesture to this layout instead of to its children.
     */
    public void blockTouch() {
        touchBlocked = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Clearing here, before the superclass dispatches and calls onInterceptTouchEvent, lets
        // each new gesture reach the children again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchBlocked = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev) || touchBlocked;
    }
}
