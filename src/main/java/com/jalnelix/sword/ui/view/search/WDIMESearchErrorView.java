/*
 * A vertical, centered LinearLayout that inflates the search error layout into itself and offers
 * one toggle to show or hide it.
 */
package com.jalnelix.sword.ui.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;

public class WDIMESearchErrorView extends LinearLayout {

    public WDIMESearchErrorView(Context context) {
        super(context);
        initViews();
    }

    public WDIMESearchErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WDIMESearchErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.view_search_error, this);
    }

    /**
     * 设置出错时视图的可见性
     */
    public void setErrorVisible(boolean visible) {
        // Hiding uses INVISIBLE rather than GONE, so the view keeps its layout space;
        // setVisibility is skipped when the state already matches.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }

}
