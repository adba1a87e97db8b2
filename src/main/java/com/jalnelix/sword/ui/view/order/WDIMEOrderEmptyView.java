/*
 * Placeholder for the empty-order state that inflates its layout and starts in state 0. setState
 * maps 0 to invisible and 1 to visible; any other value leaves visibility unchanged.
 */
package com.jalnelix.sword.ui.view.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalnelix.sword.R;

public class WDIMEOrderEmptyView extends RelativeLayout {
    public WDIMEOrderEmptyView(Context context) {
        super(context);
        initView();
    }

    public WDIMEOrderEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WDIMEOrderEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_order_empty, this);
        setState(0);
    }

    /**
     * Visibility is set only when it differs, and INVISIBLE keeps the view's layout space, unlike
     * GONE.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                if (getVisibility() != INVISIBLE) {
                    setVisibility(INVISIBLE);
                }
                break;
            case 1:
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
                break;
        }
    }
}
