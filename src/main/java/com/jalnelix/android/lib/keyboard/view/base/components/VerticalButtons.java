/*
 * Shows a grid of buttons in a RecyclerView hosted by a RefreshView, with each data object wrapped
 * in a pooled ButtonItem. updateItems packs items into rows of getSpanCount() columns, widens
 * items so that every row but the last is full, and records row-edge flags on each item. The item
 * decoration adds the fixed top and bottom padding to the first and last rows. draw paints an
 * animated background behind the list. Changes go through a RecyclerDiffHelper once initDiffer has
 * been called, and through notifyDataSetChanged before that. Subclasses supply the span count, the
 * span of each item, the item height, click handling and skin binding.
 */
package com.jalnelix.android.lib.keyboard.view.base.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.util.ObjectPool;
import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.uikit.util.ViewBounds;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 一行有多个单元格的按钮列表
 */
public abstract class VerticalButtons
        extends RefreshView {

    /**
     * Stays null until initDiffer runs; setChecked and updateItems take a different path on null.
     */
    private RecyclerDiffHelper<ButtonItem>  differ;
    /**
     * A value of -1 means no button is checked; the adapter compares each bound position against
     * it.
     */
    private int                             checkedIndex;
    /**
     * The adapter, the span lookup and the decoration all read this list, so it changes only
     * inside updateItems.
     */
    private List<ButtonItem>                items;
    private LayoutInvalidator               invalidator;
    /**
     * Only the non-negative top and bottom parts from setPadding are kept here; left and right
     * stay 0.
     */
    private Rect                            padding;
    private AnimatedStateView.StateAnimation background;
    private Rect                            clipRect;

    public VerticalButtons(Context context) {
        super(context);
        // Without this the background painted in draw would be skipped.
        setWillNotDraw(false);

        checkedIndex = -1;
        items        = new ArrayList<>();
        invalidator  = new LayoutInvalidator(this);
        padding      = new Rect();
        clipRect     = new Rect();

        RecyclerView list = new RecyclerView(getContext());
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The layout manager reads getSpanCount() once, in this constructor and before any
        // subclass fields are assigned. Row packing reads it again on every update, so it must
        // return the same value each time.
        list.setLayoutManager(new ButtonLayoutManager());
        list.setAdapter(new ButtonAdapter());
        list.addItemDecoration(new ButtonDecoration());
        addView(list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On a skin refresh onButtonBound gets null, which stands for the whole view; single
        // buttons pass themselves through refreshSkin.
        SkinUtil.notifier.bindToView(this, new RefreshDispatcher.Refreshable() {
            @Override
            protected void refresh() {
                onButtonBound(null);
            }
        });
    }

    /**
     * Optional, and meant to follow construction. Until it is called, every update rebinds the
     * whole list. The item animator is removed so that diff updates are not animated.
     */
    public void initDiffer() {
        RecyclerView list = (RecyclerView)getNestedChild();
        list.setItemAnimator(null);
        differ = new RecyclerDiffHelper<ButtonItem>(list, list.getAdapter()) {
            @Override
            protected boolean areContentsTheSame2(ButtonItem oldItem, ButtonItem newItem) {
                // equals also compares span and the four row flags, so an item whose place in a
                // row changed counts as changed and is rebound.
                return fullMatch(oldItem, newItem);
            }

            @Override
            protected boolean areItemsTheSame2(ButtonItem oldItem, ButtonItem newItem) {
                return dataMatch(oldItem, newItem);
            }

            protected boolean fullMatch(ButtonItem oldItem, ButtonItem newItem) {
                // Two nulls match, and a single null never matches.
                return  oldItem == null && newItem == null ?
                        true : oldItem != null && newItem != null ?
                        oldItem.equals(newItem) : false;
            }

            protected boolean dataMatch(ButtonItem oldItem, ButtonItem newItem) {
                return  oldItem == null && newItem == null ?
                        true : oldItem != null && newItem != null ?
                        oldItem.dataEquals(newItem.data) : false;
            }
        };
    }

    public View getDecorView() {
        // Null while the view is detached.
        return !ViewCompat.isAttachedToWindow(this) ? null : getRootView();
    }

    /**
     * With a differ, only the old and new positions are rebound, and out-of-range ones are
     * skipped. Going from 2 to 5 notifies 2 and 5, and going from 2 to -1 notifies only 2. Without
     * a differ the whole list is rebound.
     */
    public void setChecked(int position) {
        int oldPosition = checkedIndex;
        checkedIndex = position;

        if (oldPosition != checkedIndex) {
            RecyclerView.Adapter adapter = ((RecyclerView)getNestedChild()).getAdapter();
            if (differ != null) {
                int itemCount = adapter.getItemCount();
                if (oldPosition >= 0 && oldPosition < itemCount) {
                    adapter.notifyItemChanged(oldPosition);
                }
                if (checkedIndex >= 0 && checkedIndex < itemCount) {
                    adapter.notifyItemChanged(checkedIndex);
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setList(List list) {
        updateItems(list, true);
    }

    public void updateItems(List list, boolean replace) {
        RecyclerView rv = (RecyclerView)getNestedChild();
        // A null list leaves the items unchanged and only scrolls back to the top.
        if (list == null) {
            if (differ != null) {
                differ.scrollToPosition(true, 0, 0);
            } else {
                rv.scrollToPosition(0);
            }
            return;
        }

        if (differ != null) {
            // The differ keeps a snapshot of the current items before the list is changed below.
            differ.addOldItems(items);
        }

        // Only when replace is true is the old content replaced. Otherwise the new data is appended
        // to the existing items, and every row flag is computed again over the whole list.
        if (replace) {
            // Replaced items are parked in the shared static pool and recycled only at the end,
            // after the differ has compared them.
            ButtonItem.pool.addAll(items);
            items.clear();
        } else if (differ != null) {
            // Kept items are copied, so the differ's old list keeps its previous flags and span.
            // The old items stay with the rows bound to them and are not recycled.
            for (int i = 0; i < items.size(); ++i) {
                items.set(i, ButtonItem.obtain(items.get(i).data));
            }
        }

        for (Object data : list) {
            // Null entries are dropped, so adapter positions count only non-null data.
            if (data == null) {
                continue;
            }
            items.add(ButtonItem.obtain(data));
        }

        for (ButtonItem item : items) {
            // viewType holds the item's span in columns and also serves as the adapter view type.
            item.viewType = getSpanForItem(item.data);
        }

        // Row packing: starting at item i, take following items while their span fits in the
        // remaining columns of getSpanCount(). With 4 columns and spans 2,1,2 the row holds
        // items 0 and 1, leaves 1 column free, and item 2 starts the next row.
        for (int i = 0, max = items.size(); i < max; ++i) {
            int remaining = getSpanCount() - items.get(i).viewType;
            int rowEnd    = i;
            while (rowEnd + 1 < items.size()) {
                int nextSpan = items.get(rowEnd + 1).viewType;
                if (remaining < nextSpan) {
                    break;
                }
                ++rowEnd;
                remaining -= nextSpan;
            }

            // Every row but the last gets its free columns handed out one at a time to its
            // narrowest item, with ties going to the earlier item. In the 4-column example, item 1
            // (span 1) grows to 2, so the row becomes 2 and 2. The last row is left short.
            if (rowEnd != items.size() - 1) {
                while (remaining > 0) {
                    int extraIndex = i;
                    for (int r = i + 1; r <= rowEnd; ++r) {
                        extraIndex = items.get(r).viewType < items.get(extraIndex).viewType ?
                                r : extraIndex;
                    }
                    items.get(extraIndex).viewType++;
                    --remaining;
                }
            }

            for (int r = i; r <= rowEnd; ++r) {
                ButtonItem item = items.get(r);
                item.isRowStart = r == i ? true : false;
                item.isFirstRow = i == 0 ? true : false;
                // For the last row this is true only when it fills the columns exactly, so a short
                // last row has no item marked as its end.
                item.isRowEnd   = r == rowEnd && remaining == 0 ? true : false;
                item.isLastRow  = rowEnd == items.size() - 1 ? true : false;
            }
            // The loop increment then moves i to the first item of the next row.
            i = rowEnd;
        }

        if (differ != null) {
            // The differ compares this list with the snapshot taken above.
            differ.applyNewItems(items);
            if (replace) {
                differ.scrollToPosition(true, 0, 0);
            }
        } else {
            if (replace) {
                rv.scrollToPosition(0);
            }
            rv.getAdapter().notifyDataSetChanged();
        }

        // Old items are recycled only after the adapter has been notified, so the differ never
        // compares against recycled items.
        while (ButtonItem.pool.size() > 0) {
            ButtonItem.pool.remove().recycle();
        }
    }

    /**
     * 设置背景动画
     */
    public void setBackground(AnimatedStateView.StateAnimation background) {
        this.background = background;
        invalidate();
    }

    @Override
    public int getPaddingTop() {
        // A stored fixed padding takes precedence over the view's own padding.
        return padding.top != 0 ? padding.top : super.getPaddingTop();
    }

    @Override
    public int getPaddingBottom() {
        return padding.bottom != 0 ? padding.bottom : super.getPaddingBottom();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Positive top and bottom values are kept as fixed padding, which the decoration applies
        // to the first and last rows, and super gets 0 for them. Negative values pass to super as
        // they are. For example, top 20 and bottom -10 store (0,20,0,0) and pass top 0 and bottom
        // -10. Left and right always pass through.
        int oldTop     = padding.top;
        int oldBottom  = padding.bottom;
        int fixedTop   = top > 0 ? top : 0;
        int scrollTop  = top - fixedTop;
        int fixedBtm   = bottom > 0 ? bottom : 0;
        int scrollBtm  = bottom - fixedBtm;

        // A relayout is requested only when the fixed part changes.
        if (oldTop != fixedTop || oldBottom != fixedBtm) {
            padding.set(0, fixedTop, 0, fixedBtm);
            invalidator.resetAndRequestLayout();
        }

        super.setPadding(left, scrollTop, right, scrollBtm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width  = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the size changes, every descendant is marked for layout before the normal measure
        // pass.
        invalidator.invalidateTree(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bit 1 clips the background as well, and bit 2 clips the content only. The default
        // returns 3, so both are clipped.
        int bounds = computeVisibleRect(clipRect);
        // bit 1: clip the background too, bit 2: clip the content only
        boolean  hClip = (bounds & 1) != 0;
        boolean  vClip = (bounds & 2) != 0;

        // The save comes before the background is drawn so that the clip also covers it.
        if (hClip) {
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(clipRect);
        }

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        // Shifting by the scroll offset keeps the background in place while the content scrolls.
        if (scrollX != 0 || scrollY != 0) {
            canvas.translate(scrollX, scrollY);
        }

        if (background != null) {
            background.animator.drawFrame(this, canvas);
        }

        if (scrollX != 0 || scrollY != 0) {
            canvas.translate(-scrollX, -scrollY);
        }

        // When only bit 2 is set, the clip is applied after the background, so it covers the list
        // alone.
        if (!hClip && vClip) {
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(clipRect);
        }

        super.draw(canvas);

        // Either branch saves once, so one restore matches it.
        if (hClip || vClip) {
            canvas.restore();
        }
    }

    /**
     * Fills r with the clip area and returns the flag bits. The default is the whole view at the
     * scroll offset, which matches the canvas coordinates used in draw.
     */
    protected int computeVisibleRect(Rect r) {
        r.set(0, 0, getWidth(), getHeight());
        r.offsetTo(getScrollX(), getScrollY());
        return 3;
    }

    /**
     * Takes this view's measured height, and the result becomes each button's height in
     * ButtonItemView.onMeasure.
     */
    protected abstract int getItemHeight(int parentHeight);

    /**
     * The result is the item's starting span, which packing may widen.
     */
    protected abstract int getSpanForItem(Object data);

    /**
     * Receives a single button when its skin refreshes, and null for a refresh of the whole view.
     */
    protected abstract void onButtonBound(AnimatedStateView button);

    protected abstract int getSpanCount();

    /**
     * Returning false means the click was not handled, and the button passes that state on to its
     * listeners.
     */
    protected abstract boolean onItemClick(int position);

    private class ButtonLayoutManager extends GridLayoutManager {

        public ButtonLayoutManager() {
            super(VerticalButtons.this.getContext(), VerticalButtons.this.getSpanCount());
            setSpanSizeLookup(new SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions outside the list take no columns.
                    if (position < 0 || position >= items.size()) {
                        return 0;
                    }
                    return items.get(position).viewType;
                }
            });
        }
    }

    private class ButtonAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type creates the same view class; the type only groups items that have
            // equal spans.
            return new RecyclerView.ViewHolder(new ButtonItemView(parent.getContext())) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ButtonItemView view = (ButtonItemView)holder.itemView;
            // The checked state is set before the data.
            view.setChecked2(position >= 0 && position == checkedIndex);
            view.setData(position >= 0 && position < items.size() ? items.get(position) : null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position >= 0 && position < items.size() ? items.get(position).viewType : 0;
        }
    }

    private class ButtonDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // rowEnd is the row of the last item, and rowIdx is the row of this view.
            int rowEnd = getRowIndex(parent, null);
            int rowIdx = getRowIndex(parent, view);
            // The first row gets the top padding and the last row the bottom padding. A view with
            // no layout position (-1) gets no offsets.
            outRect.set(0,
                    rowIdx == 0 ?    padding.top : 0,
                    0,
                    rowIdx == -1 ? 0 :
                    rowIdx == rowEnd ? padding.bottom : 0);
        }

        /**
         * Adds up the spans of items 0 through position, then takes ceil(sum/spanCount) - 1. With
         * 4 columns and spans 2,2,4, position 2 gives 8/4 - 1 = 1 and position 0 gives 0. This
         * holds because packing fills every row but the last. An empty adapter returns -1. The
         * cost grows with position.
         */
        private int getRowIndex(RecyclerView parent, View view) {
            int position = view != null ? parent.getChildLayoutPosition(view) :
                    parent.getAdapter().getItemCount() - 1;
            if (position == -1) {
                return -1;
            }
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
            int spanIndex = 0;
            for (int i = 0; i <= position; ++i) {
                spanIndex += lookup.getSpanSize(i);
            }
            return spanIndex / spanCount - (spanIndex % spanCount != 0 ? 0 : 1);
        }
    }

    public static class ButtonItem {

        /**
         * A static queue shared by all instances. It holds items that updateItems has taken out of
         * use until they are recycled.
         */
        private static Queue<ButtonItem> pool = new LinkedList<>();
        /**
         * obtain takes items from this pool and recycle returns them.
         */
        private static ObjectPool<ButtonItem> factory = new ObjectPool<ButtonItem>(255) {
            @Override
            protected ButtonItem create() {
                return newButtonItem();
            }

            protected ButtonItem newButtonItem() {
                return new ButtonItem();
            }
        };

        public Object  data;
        public boolean isRowStart;
        public boolean isFirstRow;
        public boolean isRowEnd;
        public boolean isLastRow;
        /**
         * The number of columns the item spans after updateItems has run.
         */
        public int     viewType;

        private ButtonItem() {}

        /**
         * 获得一个ButtonItem对象并设置数据
         */
        public static ButtonItem obtain(Object data) {
            // Earlier flags and span are not reset here; updateItems sets them again for every
            // item in the list.
            ButtonItem buttonItem = factory.acquire();
            buttonItem.data = data;
            return buttonItem;
        }

        /**
         * 必须调用以收回对象
         */
        public void recycle() {
            // Only data is cleared; the flags keep their old values until updateItems assigns
            // them.
            data = null;
            factory.release(this);
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal only when their span, all four row flags and their data all
            // match.
            return  o instanceof ButtonItem ? viewType != ((ButtonItem)o).viewType ? false :
                    isRowStart != ((ButtonItem)o).isRowStart ? false :
                    isFirstRow != ((ButtonItem)o).isFirstRow ? false :
                    isRowEnd != ((ButtonItem)o).isRowEnd ? false :
                    isLastRow != ((ButtonItem)o).isLastRow ? false :
                    dataEquals(((ButtonItem)o).data) : false;
        }

        private boolean dataEquals(Object o) {
            return  data == null && o == null ?
                    true : data != null && o != null ?
                    data.equals(o) : false;
        }
    }

    public class ButtonItemView extends AnimatedStateView {

        private ButtonItem     data;
        private PositionHelper positionTracker;

        public ButtonItemView(Context context) {
            super(context);
            // positionTracker supplies the adapter position that the click handler passes to
            // onItemClick.
            positionTracker = new PositionHelper(-1);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click is handed to onItemClick at the view's adapter position, and the
                    // listeners hear whether it was handled. The checked index is not changed here.
                    notifyStateChanged(!onItemClick(positionTracker.getPosition(ButtonItemView.this)));
                }
            });

        }

        public void setData(ButtonItem data) {
            this.data = data;
        }

        public ButtonItem getData() {
            return data;
        }

        @Override
        protected void refreshSkin() {
            // Skin changes for a single button are handed to the subclass's onButtonBound.
            onButtonBound(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width  = MeasureSpec.getSize(widthMeasureSpec);
            // The width follows the spec, and the height comes from the subclass, based on the
            // parent's current measured height.
            int height = VerticalButtons.this.getItemHeight(
                    VerticalButtons.this.getMeasuredHeight());
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dragging starts on down and ends on up or cancel; moves leave it unchanged. super
            // still handles the click.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setDragging(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setDragging(false);
                    break;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public View getDecorView() {
            return VerticalButtons.this.getDecorView();
        }
    }

    /**
     * When the measured size changes, walks all descendants breadth-first and forces each one to
     * lay out again.
     */
    private static class LayoutInvalidator {

        private View        host;
        private Queue<View> pending;
        private int         measuredWidth;
        private int         measuredHeight;

        public LayoutInvalidator(View host) {
            measuredWidth   = 0;
            measuredHeight  = 0;
            this.host       = host;
            pending         = new LinkedList<View>();
        }

        public void resetAndRequestLayout() {
            // Clearing the cached size makes the next onMeasure treat the size as changed and walk
            // the tree again.
            measuredWidth  = 0;
            measuredHeight = 0;
            host.requestLayout();
        }

        public void invalidateTree(int width, int height) {
            if (measuredWidth != width || measuredHeight != height) {
                measuredWidth  = width;
                measuredHeight = height;

                pending.add(host);
                while (pending.size() > 0) {
                    View pendingView = pending.remove();
                    if (pendingView instanceof ViewGroup) {
                        for (int i = 0; i < ((ViewGroup)pendingView).getChildCount(); ++i) {
                            View childView = ((ViewGroup)pendingView).getChildAt(i);
                            if (childView != null) {
                                pending.add(childView);
                            }
                        }
                    }
                    // The host is skipped because it is already in its own measure pass.
                    if (pendingView != host) {
                        pendingView.forceLayout();
                    }
                }
            }
        }
    }

    /**
     * one row 能够通过行index判断的视图偏移
     */
    public static class ScrollOffsets {

        private static Rect parentRect = new Rect();
        private static Rect childRect  = new Rect();
        private static PositionHelper positionTracker = new PositionHelper(-1);

        /**
         * With first set, returns how far the list is scrolled past its top; otherwise, how much
         * content lies below its bottom. Both assume every row has the height of the first visible
         * child, and negative results become 0.
         */
        public static int computeScrollOffset(boolean first, VerticalButtons wrapper) {
            int rowIndex = 0;
            int offset   = 0;
            int result   = 0;
            RecyclerView list = (RecyclerView)wrapper.getNestedChild();
            if (list.getChildCount() > 0) {
                if (first) {
                    View childView = list.getChildAt(0);
                    rowIndex = getRowIndex(list, childView);
                    if (rowIndex >= 0) {
                        ViewBounds.getScreenBounds(list, parentRect);
                        ViewBounds.getScreenBounds(childView, childRect);
                        // Example: the first visible row is 3, the height is 100, and the child
                        // top is 40 above the list top, so the result is 300 + 40 = 340.
                        offset = rowIndex * childRect.height() + parentRect.top - childRect.top;
                        result = offset <= 0 ? 0 : offset;
                    }
                } else {
                    View childView = list.getChildAt(0);
                    rowIndex = getRowIndex(list, null);
                    offset = getRowIndex(list, childView);
                    if (rowIndex >= 0 && offset >= 0) {
                        ViewBounds.getScreenBounds(list, parentRect);
                        ViewBounds.getScreenBounds(childView, childRect);
                        // Example: the last row is 5, the first visible row is 3, the height is
                        // 100, the child top is 40 above the list top, and the list height is 250.
                        // The content bottom is then 260 below the list top, so the result is 10.
                        offset = childRect.top + (rowIndex + 1 - offset) * childRect.height()
                                - parentRect.top - parentRect.height();
                        result = offset > 0 ? offset : 0;
                    }
                }
            }
            return result;
        }

        /**
         * Uses the same row formula as the decoration, but takes the view's position from
         * positionTracker.
         */
        private static int getRowIndex(RecyclerView list, View view) {
            int index = view != null ? positionTracker.getPosition(view) :
                    list.getAdapter().getItemCount() - 1;
            if (index == -1) {
                return -1;
            } else {
                GridLayoutManager layoutManager = (GridLayoutManager) list.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
                int spanIndex = 0;
                for (int i = 0; i <= index; ++i) {
                    spanIndex += lookup.getSpanSize(i);
                }
                return spanIndex / spanCount - (spanIndex % spanCount != 0 ? 0 : 1);
            }
        }
    }
}
