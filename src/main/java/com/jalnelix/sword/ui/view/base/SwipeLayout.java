/*
 * Shows a full-size panel driven by a ScrollSpring whose value runs from 0 (off screen to the
 * right) to 1 (in place); it starts at 0 with target 1, so it slides in. Touches follow the normal
 * view flow unless swiping is enabled and the gesture qualifies, in which case DragHelper turns
 * them into onDrag and onRelease calls that set the spring's value or target. Each spring update
 * scrolls the content, fades the dark backing and shifts the sibling just below. Reaching 0 hides
 * the panel and removes it from its PocketLayout.
 */
package com.jalnelix.sword.ui.view.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalnelix.ui.view.motion.DragHelper;
import com.jalnelix.ui.view.motion.ScrollSpring;

public class SwipeLayout extends PocketLayout.CoinLayout
        implements DragHelper.Callback, ScrollSpring.SpringListener {
    // 控件配置
    private float swipeThreshold, flingVelocity;
    /**
     * Swiping stays off until setDelegateEnabled(true); swipeActive is then recomputed on each
     * ACTION_DOWN and gates every touch override below.
     */
    private boolean delegateEnabled;

    // 事件处理
    private boolean swipeActive, settled;
    private DragHelper dragHelper;
    private ColorDrawable shadowDrawable;
    private ScrollSpring scroller;

    public SwipeLayout(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        // 拦截非滑动时的点击事件
        setClickable(true);

        // 参数
        delegateEnabled = false;
        swipeActive = false;
        // With density 3 this is 75 px: while the panel rests at 1, a gesture must start within
        // that distance of the left edge to become a swipe.
        swipeThreshold = 25 * getContext().getResources().getDisplayMetrics().density;
        flingVelocity = 0.4f * getContext().getResources().getDisplayMetrics().density;
        shadowDrawable = new ColorDrawable(Color.rgb(0, 0, 0));
        setBackgroundDrawable(shadowDrawable);

        // 初始化手势分发器
        dragHelper = new DragHelper(this, this, true, false);

        // 初始化弹簧
        scroller = new ScrollSpring(this, this, 0.0f) {
            @Override
            protected long stepFrame(long frameCostMs) {
                return super.stepFrame(frameCostMs > 25 ? 25 : frameCostMs);
            }
        };
        scroller.setTarget(1.0f);

        // 待初始化完毕再启动弹簧，避免未定义的回调函数
        scroller.start();
    }

    public void setDelegateEnabled(boolean enable) {
        // 是否允许滑动关闭
        delegateEnabled = enable;
    }

    /**
     * Same exit path as a swipe-out: target 0, then onSpringUpdate calls onClosed at 0; settled is
     * set first so drags meanwhile change nothing.
     */
    public void close() {
        settled = true;
        scroller.setTarget(0.0f);
    }

    @Override
    public boolean requestRemove() {
        // checkAll makes every shift 0, so the view beneath is not left offset once this one is
        // gone.
        updateSiblings(this, true);
        return super.requestRemove();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The decision is made once per gesture; later events of the same gesture reuse it.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!delegateEnabled) {
                swipeActive = false;
            } else {
                // 当弹簧未复位时，允许任意触点触发滑动，便于fling连贯打断
                // 当弹簧复位后，指定的屏幕区域才允许触发滑动
                swipeActive = scroller.getValue() != 1.0f || event.getX() < swipeThreshold;
            }
        }
        if(!swipeActive) {
            // 不可滑动时，直接转发到原始事件派发流程
            return super.dispatchTouchEvent(event);
        }
        // 可滑动时，交由手势分发器处理
        Boolean result = dragHelper.dispatchTouchEvent(event);
        // 返回null则触发自然事件流程
        return result != null ? result : super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!swipeActive) {
            // 不可滑动时，直接转发到原始事件流程
            return super.onTouchEvent(event);
        }
        Boolean result = dragHelper.onTouchEvent(event);
        // 返回null则交给默认事件流程
        return result != null ? result : super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(settled) {
            // 关闭时拦截所有后续触点，避免干扰
            return true;
        }
        if(!swipeActive) {
            // 不可滑动时，直接转发到原始事件流程
            return super.onInterceptTouchEvent(ev);
        }
        Boolean result = dragHelper.onInterceptTouchEvent(ev);
        if(result != null) {
            // 手势分发器已给出结果
            return result;
        }
        if(scroller.getValue() != 1.0f) {
            // 弹簧未复位时，跳过子容器事件
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if(!swipeActive) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
            return;
        }
        // While swiping, DragHelper also learns that a child refused interception, and the request
        // still travels on to the parents.
        dragHelper.requestDisallowInterceptTouchEvent(disallowIntercept);
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onDragStart(float downX, float downY) {
        if(settled) {
            return true;
        }
        // 捕捉正在运动的弹簧
        scroller.setValue(scroller.getValue());
        return true;
    }

    @Override
    public boolean onDrag(float dx, float dy) {
        if(settled) {
            return true;
        }
        // 拖动跟手
        float progress = scroller.getValue() - dx / getWidth();
        if(progress < 0.0f) {
            progress = 0.0f;
        } else if(progress > 1.0f) {
            progress = 1.0f;
        }
        scroller.setValue(progress);
        return true;
    }

    @Override
    public void onRelease(float vx, float vy) {
        if(settled) {
            return;
        }
        // 根据位置和速度决定关闭或复位
        if (scroller.getValue() < 0.5f) {
            if (vx < -flingVelocity) {
                scroller.setTarget(1.0f);
            } else {
                scroller.setTarget(0.0f);
            }
        } else {
            if (vx > flingVelocity) {
                scroller.setTarget(0.0f);
            } else {
                scroller.setTarget(1.0f);
            }
        }
    }

    @Override
    public void onCancel() {
        // Zero velocity lets position alone decide: below 0.5 closes, otherwise back to 1.
        onRelease(0.0f, 0.0f);
    }

    @Override
    public void computeScroll() {
        // Runs on each draw pass to advance the spring; the invalidate in onSpringUpdate asks for
        // the next pass.
        super.computeScroll();
        scroller.update();
    }

    @Override
    public float getSpeed(float value, float target) {
        return 0.004f;
    }

    @Override
    public void onSpringUpdate(View view, float value) {
        // 弹簧停在0时表示已滑出，执行关闭
        if(scroller.getValue() == scroller.getTarget() &&
                scroller.getValue() == 0.0f) {
            onClosed();
        }
        setAlpha(value != 0.0f ? 1.0f : 0.0f);
        // Value 1 scrolls to 0; width 1000 at 0.5 scrolls to -500, moving content 500 px right; 0
        // moves it a full width away.
        scrollTo((int) ((value - 1.0f) * getWidth()), 0);
        shadowDrawable.setAlpha((int) (127.0f * value));
        invalidate();
        updateSiblings(this, false);
    }

    private void onClosed() {
        if(getVisibility() != INVISIBLE) {
            setVisibility(INVISIBLE);
        }
        settled = true;
        // Posted, so removal runs after the current spring callback returns rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                requestRemove();
            }
        });
    }

    /**
     * Acts only when target is its parent's top child: that child gets shift 0 and the one below
     * gets -width*value/2 (width 1000 at 1.0 gives -500, at 0 gives 0); lower children go to 0.
     * checkAll makes every shift 0.
     */
    private static void updateSiblings(SwipeLayout target, boolean checkAll) {
        ViewParent parent = target.getParent();
        if(!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup appRoot = (ViewGroup) parent;
        boolean didFindTarget = false;
        for(int i = appRoot.getChildCount() - 1; i >= 0; i--) {
            View child = appRoot.getChildAt(i);
            float shift = 0.0f;
            if(i == appRoot.getChildCount() - 1) {
                if(child == target) {
                    didFindTarget = true;
                }
            } else if(i == appRoot.getChildCount() - 2) {
                if(!checkAll) {
                    shift = -child.getWidth() * target.scroller.getValue() / 2.0f;
                }
            }
            if(didFindTarget) {
                // Runs on every spring frame, so unchanged children are not reset or redrawn.
                if (child.getTranslationX() != shift) {
                    child.setTranslationX(shift);
                    child.invalidate();
                }
            }
        }
    }
}
