/*
 * Linear RecyclerView layout whose vertical scrolling can be switched off at runtime through
 * setVerticalScrollEnabled, while everything else behaves as in LinearLayoutManager.
 */
package com.jalnelix.sword.host.business.mine.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class CustomSymbolManager extends LinearLayoutManager {

    /**
     * Starts enabled, so the manager acts as a plain LinearLayoutManager until told otherwise.
     */
    private boolean verticalScrollEnabled = true;

    public CustomSymbolManager(Context context) {
        super(context);
    }

    public CustomSymbolManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomSymbolManager(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold: disabling blocks vertical scrolling, but enabling cannot
        // allow it where the parent returns false, as in a horizontal layout.
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
