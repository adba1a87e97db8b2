/*
 * Supplies the hint view for the right edge of a refresh container, showing a loading marker or an
 * end-of-data marker according to the refresh state. createHintView inflates the layout and keeps
 * its two marker children, which onStateChanged then toggles. applyTranslation keeps the view past
 * the parent's right edge and makes it visible only once the reported size reaches the parent's
 * width. It reports position 2 and a zero duration to the RefreshHintView base.
 */
package com.jalnelix.sword.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnelix.refresh.RefreshHintView;
import com.jalnelix.sword.R;

public class WDIMERefreshRightView extends RefreshHintView {
    /**
     * Both markers are assigned in createHintView, which must run before onStateChanged, or these
     * fields are still null.
     */
    private View loadView;
    private View endView;

    public WDIMERefreshRightView(Context context) {
        super(context);
    }

    public WDIMERefreshRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMERefreshRightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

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
        View result = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_right, this, false);
        loadView = result.findViewById(R.id.refresh_load);
        endView = result.findViewById(R.id.refresh_end);
        return result;
    }

    @Override
    protected void onStateChanged(int fromState, int toState) {
        switch (toState) {
            // States 1, 4, 6 and 7 hide both markers, and only 3 and 5 show one; any other state
            // leaves visibility as it was.
            case 1:
                // Each check changes visibility only when it differs from the wanted value.
                if (loadView.getVisibility() != View.INVISIBLE) {
                    loadView.setVisibility(View.INVISIBLE);
                }
                if (endView.getVisibility() != View.INVISIBLE) {
                    endView.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                //正在加载的展示状态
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
                //展示标示无数据的状态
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
            default:
                break;
        }
    }

    @Override
    protected void applyTranslation(int size) {
        // The parent must be a View for this cast and for reading its width.
        View parent = (View) getParent();
        int width = parent.getWidth();
        // A translation equal to the parent width puts the view's left edge at the parent's right
        // edge. Alpha switches from 0 to 1 once size reaches the width: with width 1080, a size of
        // 600 gives alpha 0 and a size of 1080 gives 1.
        setTranslationX(width);
        setAlpha(size < width ? 0 : 1);
    }

    @Override
    protected void applyOffset(float offset) {

    }
}
