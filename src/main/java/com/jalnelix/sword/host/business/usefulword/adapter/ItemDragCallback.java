/*
 * Configures ItemTouchHelper for vertical drag reordering with swiping turned off. Each drag step
 * is passed to an OnItemMovedListener as a pair of adapter positions, and while a row is held it
 * is lifted, optionally scaled, and has its ItemViewHolder.dragView hidden. selectedHolder carries
 * the held row from the drag-start callback to the idle callback so the effects can be undone.
 */
package com.jalnelix.sword.host.business.usefulword.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.jalnelix.sword.common.util.AndroidUtils;

/**
 * Description：Drag Helper, 不支持滑动删除.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    /**
     * 是否允许长按拖动
     */
    private boolean longPressDragEnabled = false;
    /**
     * 是否启用按压缩放动画
     */
    private boolean scaleEnabled = false;
    /**
     * 按压需要缩放的倍率
     */
    private float scale;
    /**
     * May be null; onMove then still reports success but nothing is reordered.
     */
    private OnItemMovedListener listener;

    /**
     * Set at drag start and read when the state returns to idle; it is not cleared afterwards.
     */
    private RecyclerView.ViewHolder selectedHolder;

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    /**
     * scale传的小于1时，默认1
     */
    public void setScaleAnimation(boolean scaleAnimation, float scale) {
        // A value below 1 is raised to 1, so 0.8 gives no visible scaling while 1.05 enlarges the
        // row by five percent.
        this.scaleEnabled = scaleAnimation;
        this.scale = scale < 1 ? 1 : scale;
    }

    public void setListener(OnItemMovedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Off by default, so drags must be started by calling startDrag, as the adapters do on a
        // sort-mode touch.
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Drag start: hides the row's dragView, stores the holder, lifts it by 3dp and, if
        // enabled, scales it from 1 to scale over 200ms.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            //hide bottom line
            if(viewHolder instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                if (holder.dragView != null) {
                    holder.dragView.setVisibility(View.INVISIBLE);
                }
            }
            //remember dragged holder
            selectedHolder = viewHolder;
            //elevation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // translationZ exists only from Lollipop on, so older versions get no lift.
                viewHolder.itemView.setTranslationZ(AndroidUtils.dipToPx(viewHolder.itemView.getContext(), 3.0F));
            }
            //缩放动画
            if (scaleEnabled) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(viewHolder.itemView, View.SCALE_X, 1, scale),
                        ObjectAnimator.ofFloat(viewHolder.itemView, View.SCALE_Y, 1, scale));
                set.setDuration(200);
                set.start();
            }
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            //bottom line visible
            if(selectedHolder instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) selectedHolder;
                if (holder.dragView != null) {
                    holder.dragView.setVisibility(View.VISIBLE);
                }
            }
            //elevation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && selectedHolder != null) {
                selectedHolder.itemView.setTranslationZ(0);
            }
            //缩放动画, 取消
            if (scaleEnabled) {
                AnimatorSet set = new AnimatorSet();
                // The reverse animation runs from scale back to 1 over the same 200ms.
                set.playTogether(
                        ObjectAnimator.ofFloat(selectedHolder.itemView, View.SCALE_X, scale, 1),
                        ObjectAnimator.ofFloat(selectedHolder.itemView, View.SCALE_Y, scale, 1));
                set.setDuration(200);
                set.start();
            }
        }
    }

    /**
     * 支持拖动的方向，这里不支持滑动
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only up and down drags are allowed; the zero swipe flags match the empty onSwiped.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 回调，拖动交换
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions are read at the moment of the move and passed on unchanged.
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();

        //回调
        if (listener != null) {
            listener.onItemMoved(from, to);
        }

        // Returning true tells ItemTouchHelper that the move was applied, so it keeps reporting
        // further steps during the same drag.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        //do nothing
    }

    /*
     * 拖动回调
     */
    public interface OnItemMovedListener {
        void onItemMoved(int fromPosition, int toPosition);
    }
}
