/*
 * A RelativeLayout base that accepts every nested scroll from its children. It routes touch and
 * pre-scroll events through a NestedScrollSupport.Tracker, which calls back into this view.
 * dispatchTouchEvent wraps the normal dispatch in the tracker's pre- and post-dispatch hooks, and
 * onNestedPreScroll hands the deltas to the tracker. Acceptance, stop and axes go to
 * NestedScrollingParentHelper. Subclasses implement isIdle, which decides whether flings are taken
 * from the child.
 */
package com.jalnelix.sword.refresh;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 构造NestedScrollingParent模板类，绑定NestedScrollingParent辅助类
 */
public abstract class HNestedParent extends RelativeLayout implements NestedScrollingParent,
        NestedScrollSupport.Tracker.Callback {

    /* NestedScrollingParent 辅助类，用于处理滑动绑定事件 */
    private NestedScrollingParentHelper scrollingHelper;

    /* 提供分发事件的工具方法，用于校验事件 */
    private NestedScrollSupport.Tracker nestedHelper;

    public HNestedParent(Context context) {
        super(context);

        // Every constructor ends in initHelpers, so both helpers exist before any event reaches
        // this view.
        initHelpers();
    }

    public HNestedParent(Context context, AttributeSet attrs) {
        super(context, attrs);

        initHelpers();
    }

    public HNestedParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initHelpers();
    }

    /**
     * 初始化事件分发、处理模板
     */
    private void initHelpers() {
        /* 设置自己可点击 */
        setClickable(true);

        /* 初始化 NestedScrollingParentHelper */
        scrollingHelper = new NestedScrollingParentHelper(this);
        // The tracker gets this view as its Callback; the callback methods are left to subclasses.
        nestedHelper = new NestedScrollSupport.Tracker(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /* 预校验事件 */
        nestedHelper.onPreDispatch(ev);

        /* 分发事件 */
        boolean ret = super.dispatchTouchEvent(ev);

        /* 校验事件 */
        nestedHelper.onPostDispatch(ev);

        return ret;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // No axis check is made, so vertical nested scrolls are accepted too.
        return true; // 始终接受嵌套滚动
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollingHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollingHelper.onStopNestedScroll(target);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        nestedHelper.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // While the subclass is displaced this returns true, so the child does not start its own
        // fling; at rest the child flings normally.
        return !isIdle(); // 当处于空闲状态时，不处理惯性
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollingHelper.getNestedScrollAxes();
    }

    /**
     * Reports the tracker's scrolling state, not the helper's axes.
     */
    public boolean isNestedChildScrolling() {
        return nestedHelper.isScrolling();
    }

    /**
     * 继承者需实现该接口，说明当前是否处于初始位置
     * 该方法可用于控制事件分发
     * @return - 处于初始位置时，返回 {@code true}
     */
    public abstract boolean isIdle();
}
