/*
 * Shows one inflated indicator view per page and marks the current page by activating just that
 * child. setCount builds the children and activateItem only flips the activated state of whatever
 * children exist, so setCount must come first.
 */
package com.jalnelix.sword.host.business.usage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;

public class UsageIndicator extends LinearLayout{

    public UsageIndicator(Context context) {
        super(context);
    }

    public UsageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置包含有多少页面的控件
     */
    public void setCount(int count) {
        //先移除
        while (getChildCount() > 0) {
            // Removing index 0 until none are left empties the layout, so a second setCount
            // replaces the old indicators instead of adding to them.
            removeViewAt(0);
        }

        //再一个个加上
        if (count > 1) {
            // One page or none leaves the layout empty; for example, count 1 adds no indicator at
            // all.
            for (int i = 0; i < count; i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_usage_indicator, this, false);
                addView(view);
            }
        }
    }

    /**
     * 激活指定位置的按钮
     */
    public void activateItem(int index) {
        int count = getChildCount();
        // With zero or one child nothing changes, and an index outside 0..count-1 deactivates
        // every child.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                if (i == index) getChildAt(i).setActivated(true);
                else getChildAt(i).setActivated(false);
            }
        }
    }
}
