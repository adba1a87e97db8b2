/*
 * Adds to the split layout the ability to move itself into a chosen container view group,
 * detaching first from whatever parent it has.
 */
package com.jalnelix.android.lib.keyboard.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ShowLayout extends SplitLayout {
    protected ViewGroup container;

    public ShowLayout(Context context) {
        super(context);
    }

    public ShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContainer(ViewGroup group) {
        container = group;
        updateContainer();
    }

    // moves this view from its current parent into the container
    protected void updateContainer() {
        ViewParent viewParent = getParent();
        // Nothing happens when the view is already in the container. The old parent must release
        // the view first, because a view can have only one parent. With a null container the view
        // ends up detached.
        if (viewParent != container) {
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(this);
            }

            if (container != null) {
                container.addView(this);
            }
        }
    }
}
