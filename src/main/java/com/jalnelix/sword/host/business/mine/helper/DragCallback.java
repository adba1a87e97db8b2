/*
 * Drag-and-drop callback that allows long-press dragging unless turned off and picks drag and
 * swipe directions from the RecyclerView's layout manager. It passes each move to an
 * ItemMoveListener as adapter positions and records the adapter position of the last selected
 * holder; onSwiped does nothing.
 */
package com.jalnelix.sword.host.business.mine.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragCallback extends TabDragHelper.ItemCallback {

    /**
     * 最后停留的位置
     */
    private int lastPosition = -1;
    /**
     * Receives each move as (from, to) adapter positions; onMove calls it without a null check, so
     * the constructor argument must not be null.
     */
    private TabDragHelper.ItemMoveListener moveListener;
    private boolean dragEnabled = true;

    public DragCallback(TabDragHelper.ItemMoveListener listener) {
        moveListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /**
     * 是否可以长按拖拽
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only a non-null holder updates the position, so a null holder leaves the last recorded
        // one in place.
        if (viewHolder != null) {
            lastPosition = viewHolder.getAdapterPosition();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        // The grid test must come first, because GridLayoutManager is a subclass of
        // LinearLayoutManager and would otherwise fall into the orientation branch; grids drag in
        // all four directions with no swipe.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int orientation = llm.getOrientation();
            // Horizontal lists drag only left and right with no swipe; vertical lists, like the
            // other layout managers below, drag up and down and swipe start or end.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            }
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        moveListener.onItemMove(fromPosition, toPosition);
        // The listener gets the move as adapter positions, and false is returned whether or not
        // the listener reorders its data.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

}
