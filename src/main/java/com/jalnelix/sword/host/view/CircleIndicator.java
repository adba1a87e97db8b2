/*
 * Draws a row of dot views that follows the selected page of a ViewPager. Dot size, margins and
 * drawable come from XML attributes, with defaults based on density. `setCount` rebuilds the dots,
 * and `onPageSelected` forwards to `selectIndicator`, which marks exactly one dot as activated.
 * The drawable presumably shows the highlighted look through its activated state.
 */
package com.jalnelix.sword.host.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private int indicatorWidth = 7;
    private int indicatorHeight = 7;
    private int leftMargin = 12;
    private int rightMargin = 12;
    private int indicatorResId = R.drawable.ime_home_shop_indicator_circle;

    /**
     * Display density, read in `initAttributes` and used to scale the default sizes.
     */
    private float density;
    /**
     * One LayoutParams instance shared by every dot that `setCount` adds.
     */
    private LinearLayout.LayoutParams indicatorParams;

    public CircleIndicator(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Indexes 0 to 4 below are positions within `R.styleable.CircleIndicator` (width, height,
        // left margin, right margin, drawable). They must stay in step with that attribute array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CircleIndicator);
        density = getResources().getDisplayMetrics().density;
        // The cast applies to density before the multiplication. At density 2.75, for example, the
        // default becomes 2 * 7 = 14 px.
        indicatorWidth = typedArray.getDimensionPixelSize(0, (int) density * 7);
        indicatorHeight = typedArray.getDimensionPixelSize(1, (int) density * 7);
        leftMargin = typedArray.getDimensionPixelSize(2, (int) density * 12);
        rightMargin = typedArray.getDimensionPixelSize(3, (int) density * 12);
        indicatorResId = typedArray.getResourceId(4, R.drawable.ime_home_shop_indicator_circle);

        indicatorParams = new LayoutParams(indicatorWidth, indicatorHeight);
        indicatorParams.leftMargin = leftMargin;
        indicatorParams.rightMargin = rightMargin;

        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Removes the old dots one at a time from index 0 until none are left.
     */
    public void setCount(int count) {
        while (getChildCount() > 0) {
            removeViewAt(0);
        }
        // A count of 0 or 1 leaves the row empty. With more, the first dot starts out activated.
        if (count > 1 && indicatorParams != null) {
            for (int i = 0; i < count; i++) {
                View indicator = new View(getContext());
                indicator.setBackgroundResource(indicatorResId);
                addView(indicator, indicatorParams);
            }
            getChildAt(0).setActivated(true);
        }
    }

    /**
     * A position outside 0..count-1 deactivates every dot. With one dot or none, the method does
     * nothing.
     */
    public void selectIndicator(int currentPosition) {
        int count = getChildCount();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                if (i == currentPosition) {
                    getChildAt(i).setActivated(true);
                } else {
                    getChildAt(i).setActivated(false);
                }
            }
        }
    }
}
