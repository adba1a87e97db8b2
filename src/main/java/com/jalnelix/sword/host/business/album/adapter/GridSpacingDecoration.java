/*
 * Adds spacing around the items of a grid with a fixed column count, splitting the gaps so that
 * every column loses the same total width, with or without outer margins.
 */
package com.jalnelix.sword.host.business.album.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        // The column assumes every item takes one span. With includeEdge, spanCount 3 and spacing
        // 30, the columns get left/right offsets of 30/10, 20/20 and 10/30, so each column loses
        // 40.
        int position = parent.getChildAdapterPosition(view);  //item position
        int column = position % spanCount;  //item column

        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            //top edge
            if (position < spanCount) {
                outRect.top = spacing;
            }
            //item bottom
            outRect.bottom = spacing;
        } else {
            // Without edges the outer sides get 0: for 3 columns and spacing 30, the offsets are
            // 0/20, 10/10 and 20/0. Rows after the first get top spacing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
