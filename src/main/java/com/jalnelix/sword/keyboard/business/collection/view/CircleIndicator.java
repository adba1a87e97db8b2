/*
 * Shows a row of page dots for a ViewPager. setCount inflates one dot view per page, and
 * setActivePage marks only the dot at the selected index as activated, which the dot layout can
 * style. When this view is registered as a page-change listener, each page selection calls
 * setActivePage.
 */
package com.jalnelix.sword.keyboard.business.collection.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        setActivePage(position);
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Removes all existing dots first, so calling it again with a new count replaces the row
     * instead of adding to it.
     */
    public void setCount(int count) {
        while (getChildCount() > 0) {
            removeViewAt(0);
        }
        // With zero or one page the row stays empty and no dot is shown.
        if (count <= 1) {
            return;
        }
        for (int x = 0; x < count; ++x) {
            // The dot is inflated against this layout without attaching it, so its layout
            // parameters from the XML apply when addView adds it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_collection_indicator, this, false);
            addView(view);
        }
    }

    public void setActivePage(int page) {
        int count = getChildCount();
        // A page index outside the range of dots leaves every dot deactivated.
        if (count <= 1) {
            return;
        }
        for (int x = 0; x < count; ++x) {
            if (x == page) {
                getChildAt(x).setActivated(true);
            } else {
                getChildAt(x).setActivated(false);
            }
        }
    }
}
