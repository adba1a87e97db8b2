/*
 * Extends RecyclerView; every constructor and the fling override delegate straight to
 * RecyclerView, so it behaves as a plain RecyclerView.
 */
package com.jalnelix.sword.ui.view.keyboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LowRecyclerView extends RecyclerView {
    public LowRecyclerView(Context context) {
        super(context);
    }

    public LowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns RecyclerView's own fling result unchanged.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(velocityX, velocityY);
    }
}
