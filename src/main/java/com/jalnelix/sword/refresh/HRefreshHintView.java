/*
 * A base for hint views inside HRefreshView that reduce its scroll progress and five flags to one
 * numbered state. On layout it reports its width to the parent as a threshold chosen by
 * getPosition. onStatesChanged stores the flags and onScroll stores the progress. Both then call
 * updateState, which calls onStateChanged only when the number changes.
 */
package com.jalnelix.sword.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

/**
 * 继承该类创建刷新视图
 */
public abstract class HRefreshHintView extends RelativeLayout implements HRefreshView.RefreshStateListener {

    /* 当前已滚动的偏移值 */
    protected float offset = 0f;

    /* Refresh状态 */
    private boolean pulled = false;
    private boolean released = false;
    private boolean loadingState = false;
    private boolean endState = false;
    private boolean overState = false;

    /* 当前的刷新状态 */
    protected int currentState = 0;

    public HRefreshHintView(Context context) {
        super(context);

        // createView runs inside this constructor, before a subclass's own field initializers, so
        // a subclass field with an initializer would overwrite what createView stored.
        initViews();
    }

    public HRefreshHintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public HRefreshHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        View hintContainer = createView();
        if (hintContainer != null) {
            addView(hintContainer);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ViewParent parent = getParent();
        // Only a direct HRefreshView parent receives a threshold: position 0 sets the up
        // threshold, 1 the down threshold, any other none; e.g. a 120 px view with isInverted true
        // sets upThreshold to 120.
        if (parent instanceof HRefreshView) {
            switch (getPosition()) {
                case 0:
                    ((HRefreshView) parent).setUpThreshold(getWidth(), isInverted());
                    break;

                case 1:
                    ((HRefreshView) parent).setDownThreshold(getWidth(), isInverted());
                    break;
            }
        }
    }

    @Override
    public void onStatesChanged(boolean pulled, boolean released, boolean loadingState, boolean endState, boolean overState) {
        // HRefreshView passes refreshTriggered, loadTriggered, stateTwo, stateThree and stateFour,
        // in that order.
        this.pulled = pulled;
        this.released = released;
        this.loadingState = loadingState;
        this.endState = endState;
        this.overState = overState;

        updateState();
    }

    @Override
    public void onContentSizeChanged(int size) {
        applyTranslation(size);
    }

    @Override
    public void onScroll(float progress) {
        // applyOffset runs before offset is updated, so during it the field still holds the
        // previous progress.
        applyOffset(progress);

        this.offset = progress;

        updateState();
    }

    /**
     * 更新刷新状态
     */
    private void updateState() {
        // Position 0 yields states 1 to 3, position 1 yields 1 to 6, position 2 yields 1 and 3 to
        // 7, and any other position stays at 1.
        int newState = 1;

        /* 判定刷新状态 */
        switch (getPosition()) {
            case 0:
                // pulled outranks progress; with width 120, progress 150 gives state 2 and 100
                // gives 1.
                if (pulled) {
                    newState = 3;

                } else if (offset > getWidth()) {
                    newState = 2;

                } else {
                    newState = 1;
                }
                break;

            case 1:
                // Only when no flag is set does progress below minus the width give state 2.
                if (loadingState) {
                    newState = 5;

                } else if (endState) {
                    newState = 6;

                } else if (pulled) {
                    newState = 4;

                } else if (released) {
                    newState = 3;

                } else if (offset < -getWidth()) {
                    newState = 2;

                } else {
                    newState = 1;
                }
                break;

            case 2:
                // Progress is never read here, so this position's state depends on the flags
                // alone.
                if (loadingState) {
                    newState = 5;

                } else if (endState) {
                    newState = 6;

                } else if (overState) {
                    newState = 7;

                } else if (pulled) {
                    newState = 4;

                } else if (released) {
                    newState = 3;

                } else {
                    newState = 1;
                }
                break;
        }

        /* 刷新状态 */
        if (currentState != newState) {
            // currentState starts at 0, which no branch produces, so the first updateState always
            // reports a change from 0.
            onStateChanged(currentState, newState);
            currentState = newState;
        }
    }

    /**
     * 返回该视图在的位置
     *
     * @return - 0为左侧，1、2为右侧
     */
    protected abstract int getPosition();

    /**
     * 阈值方向
     *
     * @return - 为 {@code true} 时阈值取正值，否则取负值
     */
    protected abstract boolean isInverted();

    /**
     * 创建刷新的视图
     *
     * @return - 返回根视图，用于添加至布局
     */
    protected abstract View createView();

    /**
     * 刷新状态更改，需至视图执行更改
     *
     * @param oldState - 旧状态值
     * @param newState - 新状态值
     */
    protected abstract void onStateChanged(int oldState, int newState);

    /**
     * 滑动偏移值改变
     *
     * @param progress 当前滑动的距离（范围：-width，+width）
     */
    protected abstract void applyOffset(float progress);

    /**
     * 父布局传入的尺寸改变
     *
     * @param progress 父布局传入的尺寸值
     */
    protected abstract void applyTranslation(int progress);
}
