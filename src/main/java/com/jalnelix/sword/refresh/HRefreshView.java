/*
 * A horizontal pull container. Dragging its first child past an edge displaces the content with
 * damping. Releasing past a threshold starts a refresh on the positive side or a load on the
 * negative side. The displacement is a SpringHelper value with 0.5 at rest; offsetToProgress turns
 * it into signed pixels, which onSpringUpdate applies with scrollTo and passes to each
 * RefreshStateListener child. triggerLoad guards the refresh and load flags, onStateUpdate clears
 * them when the caller finishes, and notifyChildren pushes them to the hint views.
 */
package com.jalnelix.sword.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalnelix.sword.refresh.helper.ChildBinder;
import com.jalnelix.sword.refresh.helper.EdgeChecker;
import com.jalnelix.sword.refresh.helper.FlingHelper;
import com.jalnelix.sword.refresh.helper.LayoutFixer;
import com.jalnelix.sword.refresh.helper.PositionChecker;
import com.jalnelix.ui.view.spring.SpringHelper;

public class HRefreshView extends HNestedParent implements
        ChildBinder.BindListener, LayoutFixer.FixListener, SpringHelper.SpringListener {

    /* 屏幕宽 */
    private float width = getResources().getDisplayMetrics().widthPixels;

    /* 弹动效果衰弱系数 */
    private float damping = 0.3f;

    /* 回弹动画时长系数 */
    private float coefficient = (float) (Math.sqrt(12.0) / 2250.0);

    /* 回弹中 */
    private boolean refreshing = false;

    /* 事件被分发，用于后续处理释放后事件 */
    private boolean dispatched = false;

    /* 阻尼效果 */
    private SpringHelper springBack = new SpringHelper(this, this, 0.5f);

    /* 当先是否支持上拉、下拉 */
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    /* 上拉、下拉的距离阈值。如果为0，则回弹至中间位置 */
    private float upThreshold = 0f;
    /**
     * Stays 0 unless a position-1 hint view lays out; at 0, any leftward progress can trigger a
     * load and the spring returns to rest.
     */
    private float downThreshold = 0f;

    /* 刷新回调 */
    private RefreshListener refreshListener;
    private LoadEndListener loadEndListener;

    /* Refresh状态 */
    private boolean refreshTriggered = false;
    private boolean loadTriggered = false;
    private boolean stateTwo = false;
    /**
     * Starts true, so triggerLoad(false) refuses until a refresh has cleared it.
     */
    private boolean stateThree = true;
    private boolean stateFour = false;

    /**
     * A non-negative index moves loading from dragging to visibility: onRelease skips the load,
     * and each pre-draw starts it once that item is visible; -1 means off.
     */
    private int pendingPosition = -1;

    public HRefreshView(Context context) {
        super(context);

        initAttachListener();
    }

    public HRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttachListener();
    }

    public HRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttachListener();
    }

    /**
     * 初始化工具类
     */
    private void initAttachListener() {
        /* 监听View附加至Window */
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            private boolean listening = false;
            // ChildBinder.bind is retried on each pre-draw until it returns true, then never
            // again, even after detach and reattach.
            private boolean positionHandled = false;

            private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    /* 处理Nested Scrolling Fix */
                    LayoutFixer.fix(HRefreshView.this, getNestedChild());
                }
            };

            private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    /* 处理滚动位置 */
                    if (!positionHandled) {
                        positionHandled = ChildBinder.bind(HRefreshView.this, getNestedChild());
                    }

                    /* 处理需要自动滑动至某位置的操作 */
                    if (pendingPosition >= 0 && !stateFour
                            && PositionChecker.isVisible(pendingPosition, getNestedChild())) { /* 如果需要滚动的item已可见，触发加载 */
                        // Runs on every pre-draw while the item is visible; loadTriggered makes
                        // triggerLoad refuse until onStateUpdate(false, …) clears it.
                        triggerRefresh(false);
                    }

                    return true;
                }
            };

            @Override
            public void onViewAttachedToWindow(View v) {
                /* 防止多次执行 */
                if (!listening) {
                    listening = true;
                    getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                    getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (listening) {
                    listening = false;
                    getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                }
            }
        });
    }

    /**
     * 设置需要滑动的位置
     */
    public void setPendingPosition(int position) {
        pendingPosition = position;
    }

    /**
     * 触发刷新动作
     * @param isUp True : 触发刷新
     *             False : 触发加载
     * @return 是否可以触发刷新动作
     */
    public boolean triggerRefresh(boolean isUp) {
        if (isUp) {
            // triggerLoad already required the matching listener to be non-null.
            if (triggerLoad(true)) {
                refreshListener.onRefresh();
                return true;
            }
        } else {
            if (triggerLoad(false)) {
                loadEndListener.onLoadEnd();
                return true;
            }
        }

        return false;
    }

    /**
     * 判定是否能刷新
     * @param isUp True : 触发刷新
     *             False : 触发加载
     * @return 是否可以触发刷新动作
     */
    private boolean triggerLoad(boolean isUp) {
        if (isUp) {
            // A refresh clears the load flag and stateTwo to stateFour, which lets loading run
            // again afterwards.
            if (!refreshTriggered && refreshListener != null) { /* 防止多次触发 */
                refreshTriggered = true;
                loadTriggered = false;
                stateTwo = false;
                stateThree = false;
                stateFour = false;
                notifyChildren();
                return true;
            }
        } else {
            // A load needs no refresh or load in progress, stateTwo and stateThree both false, and
            // a load listener.
            if (!refreshTriggered && !loadTriggered && !stateTwo && !stateThree && loadEndListener != null) { /* 防止多次触发 */
                loadTriggered = true;
                stateFour = false;
                notifyChildren();
                return true;
            }
        }

        return false;
    }

    /**
     * 释放视图，恢复初始状态
     * @param isUp True : 刷新结束
     *             False : 加载结束
     */
    public void onStateUpdate(boolean isUp, int errorCode) {
        boolean updated = false;
        if (isUp) {
            if (refreshTriggered) {
                updated = true;
                refreshTriggered = false;
            }
        } else {
            if (loadTriggered) {
                updated = true;
                loadTriggered = false;
            }
        }

        if (updated) {
            // Code 2 sets stateTwo, blocking loads until the next refresh; code 3 sets stateThree
            // after a refresh or stateFour after a load; other codes only clear the flag. A call
            // whose flag is not set changes nothing.
            switch (errorCode) {
            case 2:
                stateTwo = true;
                break;

            case 3:
                if (isUp) {
                    stateThree = true;
                } else {
                    stateFour = true;
                }
                break;

            default:
                break;
            }
            notifyChildren();

            // Springs back only when the child is not mid-scroll and the spring is not already
            // heading to rest.
            if (!isNestedChildScrolling() && springBack.getTarget() != 0.5f) {
                springBack.springTo(0.5f);
            }
        }
    }

    /**
     * 判定是否能释放
     * @param isUp True : 回弹至刷新位置
     * @return 是否回弹
     */
    public boolean tryRelease(boolean isUp) {
        float release = 0.5f;

        if (isUp) {
            // Up succeeds only from rest or the positive side; otherwise the method returns false.
            if (!isNestedChildScrolling() && springBack.getCurrent() >= 0.5f) {
                springBack.springTo(upThreshold > 0 ? progressToOffset(upThreshold) : release);
            } else {
                isUp = false;
            }
        }

        // Whatever isUp was, refreshTriggered is cleared and a refresh restarted, so onRefresh
        // runs whenever a refresh listener is set.
        refreshTriggered = false;
        if (triggerLoad(true)) {
            refreshListener.onRefresh();
        }

        return isUp;
    }

    /**
     * @return - 需处理滑动（滚动）的子控件
     */
    protected View getNestedChild() {
        // Child 0 is treated as the scrolling content, so hint views belong at later indexes.
        return getChildAt(0);
    }

    /* 设置刷新的阈值 */
    protected void setUpThreshold(float threshold, boolean isUp) {
        // isUp here is the hint view's isInverted: true keeps the width positive, false negates
        // it.
        if (isUp) {
            upThreshold = threshold;
        } else {
            upThreshold = -threshold;
        }
    }

    /* 设置加载的阈值 */
    protected void setDownThreshold(float threshold, boolean isUp) {
        if (isUp) {
            downThreshold = threshold;
        } else {
            downThreshold = -threshold;
        }
    }

    /**
     * 状态发生改变，通知子视图
     */
    private void notifyChildren() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof RefreshStateListener) {
                ((RefreshStateListener) child).onStatesChanged(refreshTriggered, loadTriggered, stateTwo, stateThree, stateFour);
            }
        }
    }

    /**
     * 接口，刷新视图需要实现
     */
    protected interface RefreshStateListener {
        void onScroll(float progress);

        void onContentSizeChanged(int size);

        void onStatesChanged(boolean pulled, boolean released, boolean loadingState, boolean endState, boolean overState);
    }

    @Override
    public void onResetRequested() {
        resetOffset();
    }

    /**
     * 恢复父布局的偏移值
     */
    private void resetOffset() {
        // Only a displacement on the negative side is reset; refreshing then blocks drags and
        // releases until onSpringUpdate sees 0.5 or more.
        if (!refreshing && springBack.getCurrent() < 0.5f) {
            refreshing = true;
            springBack.springTo(0.5f);
        }
    }

    @Override
    public void onChildSizeChanged(int size) {
        /* 恢复父布局的偏移值 */
        resetOffset();

        /* 通知子视图 */
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof RefreshStateListener) {
                ((RefreshStateListener) child).onContentSizeChanged(size);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reset per event; onFling sets it during dispatch when FlingHelper.fling returns true,
        // and FlingHelper.stop then runs on the child.
        dispatched = false;

        boolean ret = super.dispatchTouchEvent(event);

        /* 事件被分发后，交由工具方法处理 */
        if (dispatched) {
            FlingHelper.stop(getNestedChild());
        }

        return ret;
    }

    @Override
    public void onScrollStart() {
        // A spring-back started by resetOffset is left running.
        if (!refreshing) {
            /* 停在当前位置 */
            springBack.setCurrent(springBack.getCurrent());
        }
    }

    @Override
    public boolean handleScroll(float vX, float vY) {
        /* 回弹状态 */
        if (refreshing) {
            // During a reset spring-back every scroll is claimed and the offset is left alone.
            return true;
        }

        if (vX == 0) {
            /* 如果正处于偏移状态，消耗事件 */
            return springBack.getCurrent() != 0.5f;

        } else {
            float off = offsetToProgress(springBack.getCurrent()); // 当前的距离值

            // At rest a drag starts only when that direction is enabled and the child is at the
            // matching edge; once displaced, every horizontal delta is handled.
            if (off == 0 /* 处于初始位置 */ ?
                /* 判定当前是否处于可以刷新、加载状态 */
                (vX < 0 ? canPullDown : canPullUp) && EdgeChecker.isAtEdge(vX < 0, getNestedChild()) :
                true) {

                boolean reset; // 是否需要变换结果
                // The damping math works on the positive side, so a negative offset, or a positive
                // vX at rest, is mirrored here and mirrored back at the end.
                if (off < 0 || (off == 0 && vX > 0)) {
                    reset = true;
                } else {
                    reset = false;
                }

                if (reset) {
                    vX *= -1; /* 数值调整为正值 */
                    off *= -1;
                }

                double v = width * damping;
                // o is the raw drag distance that yields the current off, the inverse of the curve
                // below; with damping 0.3, off approaches width but never reaches it.
                double o = Math.pow(width / (width - off), 1 / damping) * v - width * damping;

                /* 累积偏移 */
                o = (o - vX) * o < 0 /* 防止异号 */ ? 0 : o - vX;
                // o was advanced by -vX and pinned to 0 if it would change sign, so a reverse drag
                // stops at rest; with width 1000 from rest, vX -100 gives o 100 and off about 83,
                // and another -100 gives o 200 and off about 142.
                off = (float) (width - Math.pow(o / (width * damping) + 1, -damping) * width);

                if (reset) {
                    off *= -1;
                }
                springBack.setCurrent(progressToOffset(off));
                return true;
            }
        }

        return false;
    }

    @Override
    public void onFling(float vX, float vY) {
        dispatched = FlingHelper.fling(vX, getNestedChild());
    }

    @Override
    public void onRelease() {
        float or = 0.5f; // 回弹位置

        if (!refreshing) {
            float offset = offsetToProgress(springBack.getCurrent()); // 当前的距离值

            // Progress must exceed the absolute up threshold; the spring then holds at
            // upThreshold, or at rest if that is not positive; with width 1080 and upThreshold
            // 120, progress 150 refreshes and springs to about 0.556.
            if (offset > Math.abs(upThreshold) && triggerLoad(true)) {
                /* 可以刷新 */
                springBack.springTo(upThreshold > 0 ? progressToOffset(upThreshold) : or);
                refreshListener.onRefresh();

            } else if (pendingPosition < 0 && offset < -Math.abs(downThreshold) && triggerLoad(false)) {
                /* 可以加载 */
                springBack.springTo(downThreshold > 0 ? progressToOffset(-downThreshold) : or);
                loadEndListener.onLoadEnd();

            } else {
                /* 释放状态 */
                springBack.springTo(0.5f);
            }
        }
    }

    @Override
    public boolean isIdle() {
        // Exact float comparison, so any leftover fraction counts as displaced.
        return springBack.getCurrent() == 0.5f;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        springBack.compute();
    }

    /**
     * Duration grows with the square root of the distance, so four times the distance takes twice
     * as long.
     */
    @Override
    public float computeDuration(float currentOffset, float targetOffset) {
        /* 公式： coefficient * sqrt(|target - current|) */
        return (float) (coefficient * Math.sqrt(Math.abs(targetOffset - currentOffset)));
    }

    @Override
    public void onSpringUpdate(View target, float offset) {
        // Reaching rest or the positive side ends a reset.
        if (offset >= 0.5f) {
            refreshing = false;
        }

        /* 滚动组件 */
        float off = offsetToProgress(offset);
        // Positive progress scrolls to a negative x and shifts the content right: offset 0.6 with
        // width 1080 gives 216 and scrollTo(-216, 0).
        target.scrollTo((int) -off, 0);

        /* 处理子视图的动画 */
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof RefreshStateListener) {
                ((RefreshStateListener) child).onScroll(off);
            }
        }
    }

    /**
     * 将view的滑动值转换为距离
     *
     * @param offset - 滑动的部分
     * @return - 实际的距离，范围：-width ~ +width
     */
    private float offsetToProgress(float offset) {
        // width is the screen width in pixels, not this view's; 0.5 maps to 0, 0 to -width and 1
        // to +width.
        return (offset - 0.5f) * 2 * width;
    }

    /**
     * 将距离转换为view的滑动值
     *
     * @param offset - 实际的距离，范围：-width ~ +width
     * @return - 滑动的部分
     */
    private float progressToOffset(float offset) {
        // Inverse of offsetToProgress, e.g. -540 with width 1080 gives 0.25.
        return offset / (2 * width) + 0.5f;
    }

    public void setListeners(RefreshListener onRefreshListener, LoadEndListener onLoadEndListener) {
        this.refreshListener = onRefreshListener;
        this.loadEndListener = onLoadEndListener;
        notifyChildren();
    }

    /**
     * 对外接口
     *
     * @param onRefreshListener - 刷新动作回调
     */
    public void setRefreshListener(RefreshListener onRefreshListener) {
        // Passing null for the load listener turns loading off, since triggerLoad(false) needs
        // one.
        setListeners(onRefreshListener, null);
    }

    public interface LoadEndListener {
        void onLoadEnd();
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
