/*
 * Thin ItemTouchHelper subclass; ItemCallback adds nothing to ItemTouchHelper.Callback, and
 * ItemMoveListener carries the from and to positions of a move.
 */
package com.jalnelix.sword.host.business.mine.helper;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags the toolbar's tabs into a new order.
 */
public class TabDragHelper extends ItemTouchHelper {

    public TabDragHelper(ItemCallback callback) {
        super(callback);
    }

    public abstract static class ItemCallback extends ItemTouchHelper.Callback {
    }

    public interface ItemMoveListener {
        void onItemMove(int from, int to);
    }
}
