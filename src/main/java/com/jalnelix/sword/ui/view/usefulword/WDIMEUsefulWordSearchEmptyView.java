/*
 * RelativeLayout that inflates the empty-result layout for useful-word search into itself and lets
 * callers show or hide it. The one- and two-argument constructors chain to the three-argument one,
 * so every construction path inflates the layout once.
 */
package com.jalnelix.sword.ui.view.usefulword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.sword.R;

public class WDIMEUsefulWordSearchEmptyView extends RelativeLayout {

    public WDIMEUsefulWordSearchEmptyView(Context context) {
        this(context, null);
    }

    public WDIMEUsefulWordSearchEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEUsefulWordSearchEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_useful_word_search_empty, this);
    }

    /**
     * 设置数据为空时视图的可见性
     */
    public void setEmptyVisible(boolean visible) {
        // INVISIBLE keeps the layout space, and an unchanged state is skipped.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }
}
