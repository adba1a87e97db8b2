/*
 * Footer hint for a refresh container, used to load the next page. createHintView inflates the
 * footer and keeps its loading and end indicators. onStateChanged shows the indicator that matches
 * each state number the container reports. applyTranslation pins the footer at the parent's height
 * and shows it only once the reported size reaches that height. Pull offsets are ignored.
 */
package com.jalnelix.sword.keyboard.business.fastorders.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnelix.refresh.RefreshHintView;
import com.jalnelix.sword.R;

/**
 * 刷新视图层
 * 当前用作加载下一页使用
 *
 */

public class WDIMERefreshBottomView extends RefreshHintView {

    /**
     * 加载中视图
     */
    private View loadingView;
    /**
     * 没有更多订单视图
     */
    private View endView;

    public WDIMERefreshBottomView(final Context context) {
        super(context);
    }

    public WDIMERefreshBottomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMERefreshBottomView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This hint view always reports position 2.
     */
    @Override
    protected int getPosition() {
        return 2;
    }

    @Override
    protected long getAnimationDuration() {
        return 0;
    }

    @Override
    protected View createHintView() {
        // The view is inflated with attachToRoot false and returned for the base class to attach.
        // Both indicator fields are set only here, so onStateChanged relies on createHintView
        // having run first.
        View bottomView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_bottom, this, false);
        loadingView = bottomView.findViewById(R.id.refresh_load);
        endView = bottomView.findViewById(R.id.refresh_end);
        return bottomView;
    }

    @Override
    protected void onStateChanged(int oldState, int state) {
        // Only state 3 shows the loading indicator, and only state 5 shows the end indicator.
        // States 1, 4, 6 and 7 hide both, and any other state leaves visibility as it was. Each
        // check skips setVisibility when the view is already in the wanted state.
        switch (state) {
            case 1:
                if (loadingView.getVisibility() != INVISIBLE) {
                    loadingView.setVisibility(INVISIBLE);
                }
                if (endView.getVisibility() != INVISIBLE) {
                    endView.setVisibility(INVISIBLE);
                }
                break;
            case 3:
                if (loadingView.getVisibility() != VISIBLE) {
                    loadingView.setVisibility(VISIBLE);
                }
                if (endView.getVisibility() != INVISIBLE) {
                    endView.setVisibility(INVISIBLE);
                }
                break;
            case 4:
                if (loadingView.getVisibility() != INVISIBLE) {
                    loadingView.setVisibility(INVISIBLE);
                }
                if (endView.getVisibility() != INVISIBLE) {
                    endView.setVisibility(INVISIBLE);
                }
                break;
            case 5:
                if (loadingView.getVisibility() != INVISIBLE) {
                    loadingView.setVisibility(INVISIBLE);
                }
                if (endView.getVisibility() != VISIBLE) {
                    endView.setVisibility(VISIBLE);
                }
                break;
            case 6:
                if (loadingView.getVisibility() != INVISIBLE) {
                    loadingView.setVisibility(INVISIBLE);
                }
                if (endView.getVisibility() != INVISIBLE) {
                    endView.setVisibility(INVISIBLE);
                }
                break;
            case 7:
                if (loadingView.getVisibility() != INVISIBLE) {
                    loadingView.setVisibility(INVISIBLE);
                }
                if (endView.getVisibility() != INVISIBLE) {
                    endView.setVisibility(INVISIBLE);
                }
                break;
        }
    }

    @Override
    protected void applyOffset(float offset) {
        //do nothing
    }

    @Override
    protected void applyTranslation(int size) {
        // getParent() is cast to View, so the footer must sit in a View parent; before layout that
        // parent's height is 0.
        int parentHeight = ((View) getParent()).getHeight();
        // The footer is always offset by the full parent height, whatever the size. For example,
        // with a parent 600 px high, a size of 300 leaves it transparent, and a size of 600 or
        // more makes it opaque.
        setTranslationY(parentHeight);
        // The view is transparent while size is below the parent height, and opaque otherwise.
        setAlpha(size < parentHeight ? 0f : 1f);
    }
}
