/*
 * Full-size, clickable retry screen with a fixed light background and the order-error layout. A
 * tap anywhere on it asks WDIMEService to refresh.
 */
package com.jalnelix.sword.ui.view.address;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;

/**
 * 地址复制错误视图
 */
public class WDIMEAddressErrorView extends LinearLayout {

    public WDIMEAddressErrorView(Context context) {
        super(context);
        initView();
    }

    public WDIMEAddressErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WDIMEAddressErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#FCFCFD"));
        inflate(getContext(), R.layout.view_order_error, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEService.getInstance().refresh();
            }
        });
    }

    /**
     * Hides with INVISIBLE, not GONE, and only changes visibility when the current value differs.
     */
    public void setContentVisible(boolean visible) {
        int expectVisibility = visible ? VISIBLE : INVISIBLE;
        if (getVisibility() != expectVisibility) {
            setVisibility(expectVisibility);
        }
    }
}
