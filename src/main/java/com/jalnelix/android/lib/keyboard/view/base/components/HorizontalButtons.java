/*
 * A horizontally scrolling RecyclerView of ItemViews hosted inside a RefreshView. setItems wraps
 * each non-null object in a pooled ButtonItem and marks which item is first and last. Updates then
 * go through RecyclerDiffHelper once initDiffer has been called, or through notifyDataSetChanged
 * before that. Subclasses supply each item's width, its skinning through onButtonBound, and click
 * handling. Positive left and right padding is moved into contentPadding and applied as offsets on
 * the first and last items; a change forces every descendant to lay out again through
 * LayoutInvalidator. draw paints an optional state background behind the content and clips to the
 * visible, scrolled area.
 */
package com.jalnelix.android.lib.keyboard.view.base.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.util.ObjectPool;
import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 横向按键列表组件
 */
public abstract class HorizontalButtons extends RefreshView {
    /**
     * -1 means nothing is checked; the adapter marks an item checked only when its position equals
     * this value.
     */
    private int checkedIndex;
    /**
     * Pooled wrappers owned by this view; setItems hands replaced ones back to the pool.
     */
    private List<ButtonItem> items;
    private RecyclerDiffHelper<ButtonItem> itemDiffer;
    private LayoutInvalidator layoutInvalidator;
    private Rect contentPadding;
    private Rect clipBounds;
    private AnimatedStateView.StateAnimation background;

    /**
     * Wraps caller data together with first and last flags. equals compares the flags as well as
     * the data, so an item that stops being last counts as changed content.
     */
    public static class ButtonItem{
        /**
         * Static, so it is shared by every instance; setItems parks replaced items here and
         * recycles them only at the end.
         */
        private static Queue<ButtonItem> recycleQueue = new LinkedList<>();
        private static ObjectPool<ButtonItem> pool = new ObjectPool(255) {
            @Override
            protected Object create() {
                return newItem();
            }

            protected ButtonItem newItem() {
                return new ButtonItem();
            }
        };

        public Object data;
        public boolean first;
        public boolean last;

        private ButtonItem(){
        }

        public static ButtonItem obtain(Object data){
            ButtonItem item = pool.acquire();
            item.data = data;
            return item;
        }

        /**
         * Clears data so the pooled object holds no reference to it. first and last are not reset,
         * because setItems sets them on every item it keeps.
         */
        public void recycle(){
            data = null;
            pool.release(this);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ButtonItem
                    && first == ((ButtonItem) o).first
                    && last == ((ButtonItem) o).last
                    && dataEquals(((ButtonItem) o).data);
        }

        private boolean dataEquals(Object o){
            // Two null values are equal; otherwise both must be non-null and equal by equals.
            return data == null && o == null || data != null && o != null && data.equals(o);
        }
    }

    public class ItemView extends AnimatedStateView {
        private ButtonItem item;
        private PositionHelper clickIndex = new PositionHelper(-1);

        public ItemView(Context context) {
            super(context);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is handed to onItemClick at this position, and the listeners hear
                    // whether it was handled.
                    notifyStateChanged(!onItemClick(clickIndex.getPosition(ItemView.this)));
                }
            });
        }

        public void setData(ButtonItem item){
            this.item = item;
        }

        public ButtonItem getData(){
            return item;
        }

        @Override
        protected void refreshSkin() {
            HorizontalButtons.this.onButtonBound(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HorizontalButtons.this.measureItemWidth(
                    HorizontalButtons.this.getMeasuredWidth(),
                    HorizontalButtons.this.getMeasuredHeight(),
                    item == null ? null : item.data);
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the dragging state changes here; the event still goes to super, so the click
            // listener fires as usual.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    setDragging(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setDragging(false);
                    break;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public View getDecorView() {
            return HorizontalButtons.this.getDecorView();
        }
    }

    /**
     * When the size changes, walks every descendant breadth-first and forces a layout, so items
     * whose width depends on the parent's size are measured again. reset sets the remembered size
     * to zero so the next measure pass walks the tree even if the size is unchanged.
     */
    private static class LayoutInvalidator{
        private View root;
        private int lastWidth = 0;
        private int lastHeight = 0;
        private Queue<View> pending;

        public LayoutInvalidator(View root) {
            this.root = root;
            pending = new LinkedList<>();
        }

        public void reset(){
            lastWidth = 0;
            lastHeight = 0;
            root.requestLayout();
        }

        public void layoutChildren(int width, int height){
            View v;
            // Only a new size triggers the walk; measuring 1080x200 twice runs it only the first
            // time.
            if(lastWidth != width || lastHeight != height){
                lastWidth = width;
                lastHeight = height;
                pending.add(root);
                while(pending.size() > 0){
                    v = pending.remove();
                    if(v instanceof ViewGroup) {
                        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                            View child = ((ViewGroup) v).getChildAt(i);
                            if (child != null) {
                                pending.add(child);
                            }
                        }
                    }
                    // The root is skipped because it is already being measured when this is
                    // called.
                    if(v != root){
                        v.forceLayout();
                    }
                }
            }
        }
    }

    public HorizontalButtons(Context context) {
        super(context);
        // Without this, draw would not run and the state background would never be painted.
        setWillNotDraw(false);
        checkedIndex = -1;
        items = new ArrayList<>();
        layoutInvalidator = new LayoutInvalidator(this);
        contentPadding = new Rect();
        clipBounds = new Rect();

        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new HorizontalLayoutManager());
        recyclerView.setAdapter(new ButtonsAdapter());
        recyclerView.addItemDecoration(new SpacingDecoration());
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SkinUtil.notifier.bindToView(this, new RefreshDispatcher.Refreshable() {
            @Override
            protected void refresh() {
                onButtonBound(null);
            }
        });
    }

    /**
     * Call this after construction to switch updates to diffing; it also removes the item
     * animator. Items count as the same when their data matches, and as having the same contents
     * only when their first and last flags match too.
     */
    public void initDiffer(){
        RecyclerView recyclerView = (RecyclerView) getNestedChild();
        recyclerView.setItemAnimator(null);
        itemDiffer = new RecyclerDiffHelper(recyclerView, recyclerView.getAdapter()) {
            @Override
            protected boolean areContentsTheSame2(Object old, Object newItem) {
                return sameValue((ButtonItem) old, (ButtonItem) newItem);
            }

            @Override
            protected boolean areItemsTheSame2(Object old, Object newItem) {
                return sameData((ButtonItem) old, (ButtonItem) newItem);
            }

            protected boolean sameData(ButtonItem itemA, ButtonItem itemB){
                return itemA == null && itemB == null || itemA != null && itemB != null &&
                        itemA.dataEquals(itemB.data);
            }

            protected boolean sameValue(ButtonItem itemA, ButtonItem itemB){
                return itemA == null && itemB == null || itemA != null && itemB != null && itemA.equals(itemB);
            }
        };
    }

    public View getDecorView(){
        return ViewCompat.isAttachedToWindow(this) ? getRootView() : null;
    }

    /**
     * With the differ set up, only the old and the new positions are rebound, and only if they are
     * in range; for example, moving from 2 to 5 among 10 items rebinds just 2 and 5. Without it,
     * everything is rebound.
     */
    public void setChecked(int index){
        int old = checkedIndex;
        checkedIndex = index;
        if(old != checkedIndex){
            RecyclerView recyclerView = (RecyclerView) getNestedChild();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if(itemDiffer != null){
                int count = adapter.getItemCount();
                if(old >= 0 && old < count){
                    adapter.notifyItemChanged(old);
                }
                if(checkedIndex >= 0 && checkedIndex < count){
                    adapter.notifyItemChanged(checkedIndex);
                }
            }
            else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setList(List items){
        setItems(items, true);
    }

    /**
     * A null list leaves the items as they are and only scrolls back to the start. With clearOld
     * false, the new items are added after the existing ones.
     */
    public void setItems(List items, boolean clearOld){
        RecyclerView recyclerView = (RecyclerView) getNestedChild();
        if(items == null){
            if(itemDiffer != null){
                itemDiffer.scrollToPosition(true, 0, 0);
            }
            else{
                recyclerView.scrollToPosition(0);
            }
        }
        else{
            if(itemDiffer != null){
                // The current list is handed to the differ before it is changed, so the new list
                // can be compared against it.
                itemDiffer.addOldItems(this.items);
            }
            if(clearOld){
                // Old items are not recycled yet. They keep their data while the new list is
                // applied, and because they are still outside the pool, obtain below cannot hand
                // any of them out again.
                ButtonItem.recycleQueue.addAll(this.items);
                this.items.clear();
            }
            for(Object item : items){
                if(item != null) {
                    this.items.add(ButtonItem.obtain(item));
                }
            }
            // The flags are recomputed for the whole list, so appending two items to three clears
            // last on index 2 and sets it on index 4.
            for(int i = 0; i < this.items.size(); i++){
                ButtonItem item = this.items.get(i);
                item.first = i == 0;
                item.last = i == this.items.size() - 1;
            }

            if(itemDiffer != null) {
                itemDiffer.applyNewItems(this.items);
                if(clearOld){
                    itemDiffer.scrollToPosition(true, 0, 0);
                }
            }
            else {
                if(clearOld){
                    recyclerView.scrollToPosition(0);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // Now that the new list has been applied, the old wrappers are cleared and returned to
            // the pool.
            while(ButtonItem.recycleQueue.size() > 0){
                ButtonItem.recycleQueue.remove().recycle();
            }
        }
    }

    public void setBackground(AnimatedStateView.StateAnimation background){
        this.background = background;
        invalidate();
    }

    protected abstract int measureItemWidth(int totalWidth, int viewHeight, Object data);
    protected abstract void onButtonBound(AnimatedStateView view);
    protected abstract boolean onItemClick(int position);

    @Override
    public int getPaddingLeft() {
        // The left edge of the content comes from contentPadding when it is set, since setPadding
        // strips that amount from the real padding.
        return contentPadding.left != 0 ? contentPadding.left : super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return contentPadding.right != 0 ? contentPadding.right : super.getPaddingRight();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Positive left and right values move into contentPadding, and only the remainder reaches
        // super. setPadding(16,8,16,8) stores 16 and 16 and passes (0,8,0,8); a left of -4 stores
        // 0 and passes -4. Top and bottom always pass through unchanged.
        int oldLeft = contentPadding.left;
        int oldRight = contentPadding.right;
        int newLeft = left > 0 ? left : 0;
        int newRight = right > 0 ? right : 0;
        if(oldLeft != newLeft || oldRight != newRight){
            contentPadding.set(newLeft, 0, newRight, 0);
            // The edge item offsets change, so the whole tree must lay out again.
            layoutInvalidator.reset();
        }
        super.setPadding(left - newLeft, top, right - newRight, bottom);
    }

    protected void invalidateLayout(){
        layoutInvalidator.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Runs before super so the children flagged here are measured again in this same pass.
        layoutInvalidator.layoutChildren(widthSize, heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bit 0x1 clips both the background and the content; bit 0x2 clips only the content. The
        // default computeClipRect returns both, so reclip is taken.
        boolean reclip = false;
        boolean onExit = false;
        int clips = computeClipRect(clipBounds);
        if((clips & 0x1) != 0){
            reclip = true;
        }
        if((clips & 0x2) != 0){
            onExit = true;
        }

        if(reclip){
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(clipBounds);
        }
        int translateX = getScrollX();
        int translateY = getScrollY();
        // Undoes the scroll offset so the background stays on the visible area instead of moving
        // with the content.
        if(translateX != 0 || translateY != 0){
            canvas.translate(translateX, translateY);
        }
        if(background != null) {
            background.animator.drawFrame(this, canvas);
        }
        if(translateX != 0 || translateY != 0){
            canvas.translate(-translateX, -translateY);
        }
        if(!reclip && onExit){
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(clipBounds);
        }
        super.draw(canvas);
        // At most one save was made on either path, so one restore balances it.
        if(reclip || onExit){
            canvas.restore();
        }
    }

    /**
     * Fills outRect with the view's size placed at the current scroll offset, which is the visible
     * area in content coordinates, and returns the clip flags used by draw.
     */
    protected int computeClipRect(Rect outRect){
        outRect.set(0, 0, getWidth(), getHeight());
        outRect.offsetTo(getScrollX(), getScrollY());
        return 0x3;
    }

    private class ButtonsAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new ItemView(parent.getContext())){};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemView itemView = (ItemView) holder.itemView;
            itemView.setChecked2(position >= 0 && position == checkedIndex);
            // A position outside the list binds null data, which measureItemWidth then receives as
            // null.
            itemView.setData(position >= 0 && position < items.size() ? items.get(position) : null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildLayoutPosition(view);
            // The padding is added as offsets on the first and last items, so it scrolls with the
            // content instead of staying fixed at the edges.
            outRect.set(pos == 0 ? contentPadding.left : 0, 0,
                    pos == items.size() - 1 ? contentPadding.right : 0, 0);
        }
    }

    private class HorizontalLayoutManager extends LinearLayoutManager{
        public HorizontalLayoutManager() {
            super(HorizontalButtons.this.getContext(), HORIZONTAL, false);
        }
    }
}
