/*
 * A right-side hint that shows a load indicator or an end indicator depending on the refresh
 * flags. Position 2 means it reports no threshold and its state follows the flags alone.
 * createView keeps the refresh_load and refresh_end children, and onStateChanged makes at most one
 * of them visible. applyTranslation shifts it right by the parent's width and hides it while the
 * content is narrower than the parent.
 */
package com.jalnelix.sword.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnelix.sword.R;

/**
 * 创建WDIME语境右侧刷新视图
 */
public class WDIMERefreshRightView extends HRefreshHintView {

    /**
     * Set from createView inside the superclass constructor; they have no initializers, so those
     * values stay.
     */
    private View loadView, endView;

    public WDIMERefreshRightView(Context context) {
        super(context);
    }

    public WDIMERefreshRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMERefreshRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getPosition() {
        return 2;
    }

    @Override
    protected boolean isInverted() {
        return false;
    }

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_right, this, false);
        loadView = rootView.findViewById(R.id.refresh_load);
        endView = rootView.findViewById(R.id.refresh_end);
        return rootView;
    }

    @Override
    protected void onStateChanged(int oldState, int newState) {
        // State 3 (loadTriggered) shows loadView and state 5 (stateTwo) shows endView; states 1,
        // 4, 6 and 7 hide both, and each set is skipped when the visibility already matches.
        switch (newState) {
            case 1:
                if (loadView.getVisibility() != View.INVISIBLE) {
                    loadView.setVisibility(View.INVISIBLE);
                }
                if (endView.getVisibility() != View.INVISIBLE) {
                    endView.setVisibility(View.INVISIBLE);
                }
                break;

            case 3:
                if (loadView.getVisibility() != View.VISIBLE) {
                    loadView.setVisibility(View.VISIBLE);
                }
                if (endView.getVisibility() != View.INVISIBLE) {
                    endView.setVisibility(View.INVISIBLE);
                }
                break;

            case 4:
                if (loadView.getVisibility() != View.INVISIBLE) {
                    loadView.setVisibility(View.INVISIBLE);
                }
                if (endView.getVisibility() != View.INVISIBLE) {
                    endView.setVisibility(View.INVISIBLE);
                }
                break;

            case 5:
                if (loadView.getVisibility() != View.INVISIBLE) {
                    loadView.setVisibility(View.INVISIBLE);
                }
                if (endView.getVisibility() != View.VISIBLE) {
                    endView.setVisibility(View.VISIBLE);
                }
                break;

            case 6:
                if (loadView.getVisibility() != View.INVISIBLE) {
                    loadView.setVisibility(View.INVISIBLE);
                }
                if (endView.getVisibility() != View.INVISIBLE) {
                    endView.setVisibility(View.INVISIBLE);
                }
                break;
            case 7:
                if (loadView.getVisibility() != View.INVISIBLE) {
                    loadView.setVisibility(View.INVISIBLE);
                }
                if (endView.getVisibility() != View.INVISIBLE) {
                    endView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    protected void applyOffset(float progress) {
    }

    @Override
    protected void applyTranslation(int direction) {
        // getParent is cast to View, so a View parent must be attached when the size arrives.
        final int footerWidth = ((View)getParent()).getWidth();
        setTranslationX(footerWidth);
        // Alpha is 0 while size is below the parent width, e.g. 900 against 1080, and 1 from 1080
        // upward.
        setAlpha(direction < footerWidth ? 0f : 1f);
    }
}
