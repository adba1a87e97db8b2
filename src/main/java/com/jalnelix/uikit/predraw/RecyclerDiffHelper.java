/*
 * Applies list updates to a RecyclerView through DiffUtil while keeping the visible content still.
 * Each round, addOldItems and applyNewItems fill two lists. applyNewItems diffs them with the
 * subclass's two comparisons, dispatches the changes to the adapter and then clears both lists, so
 * every round needs the old items added again. Unless a scroll target is pending, it records the
 * first visible item's adapter position and edge offset before the update and scrolls back to them
 * afterwards. Scrolls requested while detached are held in one pooled PendingScroll and replayed
 * on the next attach.
 */
package com.jalnelix.uikit.predraw;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class RecyclerDiffHelper<D> {
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Filled by the caller, read by DiffUtil through diffCallback, and emptied at the end of
     * applyNewItems.
     */
    private List<D> oldItems;
    private List<D> newItems;
    private DiffUtil.Callback diffCallback;
    private Rect tmpRect;

    // 滚动到指定视图的位置
    private Boolean attached;        // 列表是否处于Attached状态
    private PendingScroll pendingScroll;    // 指定的滚动位置

    /**
     * A pool shared by all helpers; an object taken from it has every field overwritten by
     * scrollToPosition, so no stale values carry over.
     */
    private static class PendingScroll {
        private static Queue<PendingScroll> pool;

        static {
            pool = new LinkedList<>();
        }

        public boolean smoothScroll;
        public int position;
        public int offset;

        public static PendingScroll obtain() {
            return pool.size() > 0 ? pool.remove() : new PendingScroll();
        }

        public void recycle() {
            pool.add(this);
        }
    }


    public RecyclerDiffHelper(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.tmpRect = new Rect();

        oldItems = new ArrayList<>();
        newItems = new ArrayList<>();

        // Adapts the two lists to DiffUtil by index, leaving identity and content checks to the
        // subclass.
        diffCallback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return areItemsTheSame2(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return areContentsTheSame2(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }
        };

        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Replays only the latest pending scroll, then returns it to the pool.
                if (!Boolean.TRUE.equals(attached)) {
                    attached = true;

                    if (pendingScroll != null) {
                        scrollToPosition(pendingScroll.smoothScroll, pendingScroll.position, pendingScroll.offset);
                        pendingScroll.recycle();
                        pendingScroll = null;
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (!Boolean.FALSE.equals(attached)) {
                    attached = false;
                }
            }
        });
    }

    protected abstract boolean areItemsTheSame2(D oldItem, D newItem);

    protected abstract boolean areContentsTheSame2(D oldItem, D newItem);


    /**
     * Appends, so several calls before applyNewItems build one old list.
     */
    public void addOldItems(List<D> items) {
        oldItems.addAll(items);
    }

    public void applyNewItems(List<D> newItems) {
        this.newItems.addAll(newItems);

        // A pending target will be applied on the next attach, so the current position is not
        // captured.
        if (pendingScroll != null) {    // 指定了滚动目标，保留原有的滚动目标
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(adapter);
            recyclerView.postInvalidate();
        } else {    // 未指定滚动目标，因此刷新列表时，刷新前可视区发生的元素变化，将保持静止，不会发生闪动
            // 记录可视区域顶部第一个元素的位置和偏移量
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Layout managers other than linear or staggered grid are treated as vertical.
            boolean horizontal = manager instanceof LinearLayoutManager ?
                    ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL :
                    manager instanceof StaggeredGridLayoutManager ?
                            ((StaggeredGridLayoutManager) manager).getOrientation() == StaggeredGridLayoutManager.HORIZONTAL : false;

            int firstPosition = -1, firstOffset = 0;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child == null) {
                    continue;
                }
                int childPosition = recyclerView.getChildAdapterPosition(child);
                if (childPosition == RecyclerView.NO_POSITION) {
                    continue;
                }
                // Keeps the child with the smallest adapter position, whatever its child index,
                // and skips children with no position. If none qualify, firstPosition stays -1 and
                // the later scroll goes to position 0.
                if (firstPosition == -1 || firstPosition > childPosition) {
                    // 取得最小位置的Item
                    recyclerView.getDecoratedBoundsWithMargins(child, tmpRect);

                    firstPosition = childPosition;
                    // The offset of its decorated edge, margins included, from the padded edge: a
                    // top padding of 8 and a decorated top of -20 give -28, meaning the item
                    // starts 28 px above the visible start.
                    firstOffset = horizontal ? (tmpRect.left - recyclerView.getPaddingLeft()) : (tmpRect.top - recyclerView.getPaddingTop());
                }
            }

            // 刷新列表
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(adapter);
            // Changes are dispatched before scrolling. The recorded position is the pre-update
            // index and is applied to the new list unchanged.
            recyclerView.postInvalidate();

            // 滚动到之前的位置
            scrollToPosition(false, firstPosition, firstOffset);
        }

        oldItems.clear();
        this.newItems.clear();
    }

    public void scrollToPosition(boolean smoothScroll, int position, int offset) {
        // Reads the real attach state only the first time; after that the listener keeps the field
        // current.
        if (attached == null) {
            attached = ViewCompat.isAttachedToWindow(recyclerView);
        }

        if (Boolean.TRUE.equals(attached)) {
            // smoothScroll only stops any scroll in flight; the jump itself is immediate.
            if (smoothScroll) {
                recyclerView.stopScroll();
            }

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            int adapterItemsCount = adapter == null ? 0 : adapter.getItemCount();

            // An empty adapter or a negative position resets to the top with no offset.
            if (adapterItemsCount <= 0 || position < 0) {
                position = 0;
                offset = 0;
            } else if (position > adapterItemsCount - 1) {    // 滚动位置太大，则自动滚动到底部
                position = adapterItemsCount - 1;
                // Past the end, the scroll clamps to the last item with offset Integer.MIN_VALUE /
                // 2. That is a very large negative value that still leaves room before int
                // overflow if it is added to other coordinates.
                offset = Integer.MIN_VALUE / 2;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        } else {
            if (pendingScroll == null) {        // 如果原有没指定滚动位置
                pendingScroll = PendingScroll.obtain();

                pendingScroll.smoothScroll = smoothScroll;
                pendingScroll.position = position;
                pendingScroll.offset = offset;
            } else {                            // 如果原有指定了新的滚动位置
                // A later request replaces position and offset, but once any request asks for
                // smooth scrolling the flag stays set.
                if (smoothScroll) {
                    pendingScroll.smoothScroll = true;
                }
                pendingScroll.position = position;
                pendingScroll.offset = offset;
            }
        }
    }

}
