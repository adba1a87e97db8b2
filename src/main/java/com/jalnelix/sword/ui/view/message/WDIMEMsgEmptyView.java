/*
 * Wraps an inflated empty-state layout that is shown or hidden by an integer state and starts
 * hidden.
 */
package com.jalnelix.sword.ui.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalnelix.sword.R;

public class WDIMEMsgEmptyView extends RelativeLayout {

    public WDIMEMsgEmptyView(Context context) {
        this(context, null);
    }

    public WDIMEMsgEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEMsgEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_supply_msg_empty, this);
        setState(0);
    }

    // 0：初始状态，隐藏；1：展示空视图
    public void setState(int state) {
        // Hidden uses INVISIBLE, which keeps the layout space; values other than 0 and 1 leave the
        // visibility unchanged.
        switch (state) {
        case 1:
            if(getVisibility() != VISIBLE)
                setVisibility(VISIBLE);
            break;
        case 0:
            if(getVisibility() != INVISIBLE)
                setVisibility(INVISIBLE);
            break;
        }
    }
}
