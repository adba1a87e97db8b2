/*
 * Drag-only ItemTouchHelper callback that pins the first and last items. Those rows cannot be
 * picked up, and drops onto them are redirected to the nearest movable slot before the
 * ItemMoveListener is called. Long-press dragging is off until enabled; swiping is always off.
 */
package com.jalnelix.sword.host.business.mine.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ReorderCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener listener;

    /**
     * Default false, so a drag starts only through ItemTouchHelper.startDrag until
     * setLongPressDragEnabled(true) is called.
     */
    private boolean longPressDragEnabled = false;

    public ReorderCallback(ItemMoveListener itemMoveListener) {
        listener = itemMoveListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {

        final int dragFlags;
        //头尾不可移动
        if (viewHolder.getLayoutPosition() == 0 ||
            viewHolder.getLayoutPosition() == recyclerView.getAdapter().getItemCount() - 1) {
            dragFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Clamps the drop target into the movable range: with 5 items, a target of 0 becomes 1 and
        // a target of 4 becomes 3, while targets 1 to 3 pass through.
        if (target.getAdapterPosition() == 0) {
            listener.onItemMove(source.getAdapterPosition(), 1);
        } else if (target.getAdapterPosition() == recyclerView.getAdapter().getItemCount()-1) {
            listener.onItemMove(source.getAdapterPosition(), recyclerView.getAdapter().getItemCount()-2);
        } else {
            listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move happened, so the listener is expected to
        // have updated the adapter to match.
        return true;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.longPressDragEnabled;
    }

    public interface ItemMoveListener {
        void onItemMove(int start, int end);
    }
}
