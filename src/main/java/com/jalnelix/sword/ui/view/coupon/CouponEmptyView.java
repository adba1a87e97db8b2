/*
 * An empty-state view whose three constructors all inflate view_coupon_empty into itself, so it
 * can be built from code or from XML.
 */
package com.jalnelix.sword.ui.view.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;

public class CouponEmptyView extends LinearLayout {

    public CouponEmptyView(Context context) {
        super(context);
        init();
    }

    public CouponEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CouponEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as root attaches the inflated content directly to this LinearLayout.
        inflate(getContext(), R.layout.view_coupon_empty, this);
    }
}
