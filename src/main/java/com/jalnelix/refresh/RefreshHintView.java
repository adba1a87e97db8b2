/*
 * Base for the hints of a RefreshView: it turns the refresh flags and the current pull offset into
 * a small integer state and reports its own size to the parent as a trigger threshold. The
 * RefreshChild callbacks onStateChanged, onOffset and onSizeChanged feed it. Each flag or offset
 * update recomputes the state and calls the abstract onStateChanged(before, after) only when the
 * state changes. Subclasses supply the hint view, its position code and the visual reactions.
 */
package com.jalnelix.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public abstract class RefreshHintView extends RelativeLayout implements RefreshView.RefreshChild {

    // Refreshing field
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean reachedEnd = false;
    private boolean refreshFailed = false;
    private boolean loadMoreFailed = false;

    // State field
    protected int state = 0;
    protected float offset = 0;
    protected float threshold = 0;

    public RefreshHintView(Context context) {
        super(context);
        this.attachHintView();
    }

    public RefreshHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attachHintView();
    }

    public RefreshHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attachHintView();
    }

    /**
     * Attach hint view to container for future usage
     */
    private void attachHintView() {
        // This runs from the base constructor, so a subclass's createHintView sees its own fields
        // before their initializers have run.
        View hintView = createHintView();
        if (hintView != null) {
            addView(hintView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ViewParent parent = getParent();
        // Only a RefreshView parent receives a threshold; the axis follows the parent's nested
        // child, not this view.
        if (parent instanceof RefreshView) {
            boolean isHorizontal = RefreshCompat.OrientationUtil.isHorizontal(((RefreshView) parent).getNestedChild());
            // 0: top hint, 1: bottom hint
            switch (getPosition()) {
                // The threshold is the hint's full extent on that axis; a 120 px tall top hint
                // must be pulled past 120 before it shows state 2. Position 2 reports no
                // threshold.
                case 0: {
                    threshold = isHorizontal ? getWidth() : getHeight();
                    ((RefreshView) parent).setTopThreshold(threshold, getAnimationDuration());
                    break;
                }
                case 1: {
                    threshold = isHorizontal ? getWidth() : getHeight();
                    ((RefreshView) parent).setBottomThreshold(threshold, getAnimationDuration());
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onStateChanged(boolean refreshing, boolean loadingMore, boolean reachedEnd, boolean refreshFailed, boolean loadMoreFailed) {
        this.refreshing = refreshing;
        this.loadingMore = loadingMore;
        this.reachedEnd = reachedEnd;
        this.refreshFailed = refreshFailed;
        this.loadMoreFailed = loadMoreFailed;
        updateState();
    }

    @Override
    public void onSizeChanged(int size) {
        applyTranslation(size);
    }

    @Override
    public void onOffset(float offset) {
        // applyOffset runs before the field is updated, so inside it this.offset still holds the
        // previous value.
        applyOffset(offset);
        this.offset = offset;
        updateState();
    }

    // Derives the displayed state from the hint position, the refresh flags and the offset
    private void updateState() {
        int newState;

        // Position 0 compares a positive offset and position 1 a negative one against threshold;
        // position 2 ignores the offset. Earlier checks win, so at position 1 or 2 a reached end
        // gives 5 even while refreshing.
        switch (getPosition()) {
            case 0: {
                if (refreshing) {
                    newState = 3;
                } else if (offset > threshold) {
                    newState = 2;
                } else {
                    newState = 1;
                }
                break;
            }
            case 1: {
                if (reachedEnd) {
                    newState = 5;
                } else if (refreshFailed) {
                    newState = 6;
                } else if (refreshing) {
                    newState = 4;
                } else if (loadingMore) {
                    newState = 3;
                } else if (offset < -threshold) {
                    newState = 2;
                } else {
                    newState = 1;
                }
                break;
            }
            case 2: {
                if (reachedEnd) {
                    newState = 5;
                } else if (refreshFailed) {
                    newState = 6;
                } else if (loadMoreFailed) {
                    newState = 7;
                } else if (refreshing) {
                    newState = 4;
                } else if (loadingMore) {
                    newState = 3;
                } else {
                    newState = 1;
                }
                break;
            }
            default: {
                newState = 1;
                break;
            }
        }

        // The hook runs before state is assigned, so it still reads the old value; state starts at
        // 0, which no branch produces, so the first update always fires the hook.
        if (state != newState) {
            onStateChanged(state, newState);
            state = newState;
        }
    }

    protected abstract int getPosition();

    protected abstract void onStateChanged(int before, int after);

    protected abstract long getAnimationDuration();

    protected abstract void applyOffset(float offset);

    protected abstract void applyTranslation(int size);

    protected abstract View createHintView();
}
