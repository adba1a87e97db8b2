/*
 * Backs a RecyclerView list of PinyinGroup rows that switches between a normal mode, where tapping
 * a name opens a page and the more button opens a popup menu, and a sort mode, where rows show
 * checkboxes and can be dragged. Entering sort mode through setMode snapshots each row's id and
 * sortOrder into items. Drag steps arriving through onItemMoved, the ItemDragCallback listener
 * method, reorder that snapshot and collect PendingMove records, while checkbox taps collect ids
 * in selectedIds. Both collections are exposed by getters and are reset on each mode change, and
 * setTouchHelper must be called before a sort-mode drag can start.
 */
package com.jalnelix.sword.host.business.usefulword.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.reply.model.PinyinGroup;
import com.jalnelix.sword.host.business.usefulword.view.PopupMenu;
import com.jalnelix.wrapper.PositionHelper;

import io.realm.OrderedRealmCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description：常用语分类的adapter
 */
public class CategoryAdapter extends CategoryViewState<CategoryAdapter.FastOrderStore, PinyinGroup> implements ItemDragCallback.OnItemMovedListener {
    /*
     * 选中项.
     */
    private Set<Long> selectedIds = new HashSet<>();
    /*
     * 记录拖动顺序
     */
    private List<PendingMove> pendingMoves = new ArrayList<>();

    /*
     * 回调
     */
    private CategoryItemActionListener listener;
    /**
     * 更多操作的弹窗
     */
    private PopupMenu popupMenu;

    /**
     * 拖动排序用的ItemTouchHelper
     */
    private ItemTouchHelper touchHelper;

    /**
     * The listener is stored as given and is called on each accepted checkbox toggle, so it must
     * not be null once sort mode is in use.
     */
    public CategoryAdapter(OrderedRealmCollection<PinyinGroup> data, CategoryItemActionListener listener) {
        super(data);
        this.listener = listener;
    }

    /*
     * 点击操作的弹窗
     */
    public void setPopupMenu(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    /*
     * 用于拖动排序
     */
    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    @Override
    public void setMode(int mode) {
        // The superclass call fills items when the new mode is MODE_SORT and empties it otherwise,
        // so items is only in step with the data while sorting.
        super.setMode(mode);
        //清空掉选择
        selectedIds.clear();
        // Selections and recorded drags belong to one sort session, so switching modes in either
        // direction discards them.
        pendingMoves.clear();
        // A full rebind is needed because bind shows or hides the more icon, sort icon and
        // checkbox on each row according to the mode.
        notifyDataSetChanged();
    }

    /*
     * 清空选中
     */
    public void clearSelection() {
        // Only the set is emptied; no rebind is requested, so checkboxes already on screen keep
        // their checked state until the caller refreshes the list.
        selectedIds.clear();
    }

    @Override
    public void loadItems() {
        // Rebuilt from scratch each time, so calling it twice does not duplicate rows.
        items.clear();

        // If e() is null the snapshot stays empty, and the size checks elsewhere then treat items
        // as out of step with the data.
        if (e() != null) {
            for (PinyinGroup topic : e()) {
                FastOrderStore store = new FastOrderStore();
                store.id = topic.getId();
                store.sortOrder = topic.getSortOrder();
                items.add(store);
            }
        }
    }

    /**
     * Returns the live list, not a copy; it is cleared on the next setMode call.
     */
    public List<PendingMove> getPendingMoves() {
        return pendingMoves;
    }


    /**
     * Adjacent drag steps chain into one record when the dragged row's current sortOrder equals
     * the last record's newOrder. Example with sortOrders [10,20,30] for rows A,B,C: moving 0 to 1
     * adds {A, old 10, new 20} and leaves [B10, A20, C30]; moving 1 to 2 then matches 20, so the
     * record becomes {A, old 10, new 30} and the list ends as [B10, C20, A30].
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        //swap items and sync sortOrder
        if (items != null) {
            //record pending move
            if (pendingMoves.size() > 0) {
                //check move continue or not?
                if (pendingMoves.get(pendingMoves.size() - 1).newOrder == items.get(fromPosition).sortOrder) {  //continuous move
                    // Continuation: only the target order is moved on; the row's id and oldOrder
                    // stay as first recorded.
                    pendingMoves.get(pendingMoves.size() - 1).newOrder = items.get(toPosition).sortOrder;
                } else {    //new move
                    // The last record ended at a different order, so a different row is being
                    // moved and gets its own record.
                    PendingMove move = new PendingMove();
                    move.id = items.get(fromPosition).id;
                    move.oldOrder = items.get(fromPosition).sortOrder;
                    move.newOrder = items.get(toPosition).sortOrder;

                    pendingMoves.add(move);
                }
            } else {//new move
                PendingMove move = new PendingMove();
                move.id = items.get(fromPosition).id;
                move.oldOrder = items.get(fromPosition).sortOrder;
                move.newOrder = items.get(toPosition).sortOrder;

                pendingMoves.add(move);
            }
            //notifyData
            notifyItemMoved(fromPosition, toPosition);
            //swap & sync sortOrder
            FastOrderStore itemFrom = items.get(fromPosition);
            FastOrderStore itemTo = items.get(toPosition);

            // The two rows swap sortOrder values so that the snapshot's orders stay ascending by
            // position after the move.
            int tmp = itemFrom.sortOrder;
            itemFrom.sortOrder = itemTo.sortOrder;
            itemTo.sortOrder = tmp;
            //update
            items.remove(fromPosition);
            // For adjacent positions, removing and reinserting the dragged row is the same as
            // swapping the two entries.
            items.add(toPosition, itemFrom);
        }
    }

    @Override
    ItemViewHolder buildHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_useful_word_category, parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void bindItem(final ItemViewHolder holder, int position) {
        // The superclass passes the position and current mode to the holder's bind.
        super.bindItem(holder, position);

        //set touch listener for sorting
        holder.itemView.findViewById(R.id.ime_useful_word_category_item_more_op).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mode == MODE_SORT && event.getAction() == MotionEvent.ACTION_DOWN) {//use touch to trigger drag
                    // Drag begins on the first touch of the more area, without a long press, so
                    // touchHelper must be set before the list enters sort mode.
                    touchHelper.startDrag(holder);
                }
                // Returning false leaves the event unconsumed, so the more area's click listener
                // still receives it in normal mode.
                return false;
            }
        });

    }

    /**
     * The live set of selected PinyinGroup ids; toggled by checkbox taps and cleared by
     * clearSelection and setMode.
     */
    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Snapshot row used only in sort mode: the group's id plus a sortOrder that drag steps rewrite
     * without touching the stored data.
     */
    public class FastOrderStore {
        public long id;
        public int sortOrder;
    }

    /**
     * One drag of one group: its id, its sortOrder before the drag, and the sortOrder it reached
     * after the last chained step.
     */
    public class PendingMove {
        public long id;
        public int oldOrder;
        public int newOrder;
    }

    /**
     * Holds a category row's views; the name tap and the more area share this holder's onClick,
     * while the checkbox and its wrapper have their own listeners.
     */
    public class CategoryViewHolder extends ItemViewHolder implements View.OnClickListener {
        //分类名
        private TextView nameView;
        //选择框
        private CheckBox checkBox;
        //选择框容器
        private View checkBoxWrapper;
        //更多
        private View moreIcon;
        //拖动排序
        private View sortIcon;
        //排序顶部分割线
        private View topLine;

        private PositionHelper positionHelper = new PositionHelper(RecyclerView.NO_POSITION);

        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.ime_useful_word_category_item_tv);
            nameView.setOnClickListener(this);

            checkBox = (CheckBox) itemView.findViewById(R.id.ime_useful_word_category_item_cb);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from PositionHelper, which was created with NO_POSITION;
                    // the checks below drop any position outside items.
                    int clicked = positionHelper.getPosition(v);
                    // items is filled only in sort mode, so this guard limits toggling to sort
                    // mode while the snapshot matches the data size.
                    if (e() != null && items.size() == e().size() && clicked >= 0 && clicked < items.size()) { //only when items are in sync with data
                        toggleSelection(items.get(clicked).id);
                        //callback listener
                        listener.onSelectionChanged();
                    }
                }
            });

            checkBoxWrapper = itemView.findViewById(R.id.ime_useful_word_category_item_cb_wrapper);
            checkBoxWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the area around the checkbox runs the checkbox's own click path, so
                    // the checked state and the selection set change together.
                    checkBox.performClick();
                }
            });

            moreIcon = itemView.findViewById(R.id.ime_useful_word_category_item_more_icon);
            itemView.findViewById(R.id.ime_useful_word_category_item_more_op).setOnClickListener(this);

            sortIcon = itemView.findViewById(R.id.ime_useful_word_category_item_sort_icon);

            topLine = itemView.findViewById(R.id.ime_useful_word_category_item_top_line);
            // ItemDragCallback hides this bottom line while the row is dragged and shows it again
            // when the drag ends.
            dragView = itemView.findViewById(R.id.ime_useful_word_category_item_bottom_line);
        }

        @Override
        void bind(int position, int mode) {
            // Rows use the Realm data; while sorting, each row is matched by id to the reordered
            // items.
            if (e() != null) {
                // Found through groupAt, so in sort mode the name shown follows the reordered
                // snapshot rather than the data's position.
                PinyinGroup group = groupAt(position);
                this.nameView.setText(group.getGroupName());

                // Any mode other than MODE_NORMAL, including the initial 0 before setMode is
                // called, shows the sort layout.
                if (CategoryAdapter.this.mode == MODE_NORMAL) {
                    moreIcon.setVisibility(View.VISIBLE);
                    sortIcon.setVisibility(View.GONE);
                    checkBoxWrapper.setVisibility(View.GONE);
                } else {
                    moreIcon.setVisibility(View.GONE);
                    sortIcon.setVisibility(View.VISIBLE);
                    checkBoxWrapper.setVisibility(View.VISIBLE);
                    //draw selection
                    if (selectedIds.contains(group.getId())) {
                        // Checked state is set on every bind because recycled holders keep the
                        // state of the row they last showed.
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            }
        }

        /**
         * In sort mode with items in step, looks up the group whose id matches items[position] by
         * a linear scan, which costs one pass over the data per bound row.
         */
        private PinyinGroup groupAt(int position) {
            if (CategoryAdapter.this.mode == MODE_SORT && items.size() == e().size()) {
                long id = items.get(position).id;
                for (PinyinGroup group : e()) {
                    if (group.getId() == id) {
                        return group;
                    }
                }
            }
            // Used outside sort mode, when sizes differ, or when no group has the id.
            return e().get(position);
        }

        /*
         * 切换选中状态
         */
        private void toggleSelection(long categoryId) {
            if (selectedIds.contains(categoryId)) {
                selectedIds.remove(categoryId);
            } else {
                selectedIds.add(categoryId);
            }
        }

        @Override
        public void onClick(View v) {
            if (e() == null) {
                return;
            }

            //位置越界时不处理
            final int position = positionHelper.getPosition(v);
            // Guards against stale or unset positions before the data is indexed.
            if (position < 0 || position >= e().size()) {
                return;
            }

            switch (v.getId()) {
                case R.id.ime_useful_word_category_item_tv: {
                    // Taps on the name are ignored while sorting so that dragging cannot open the
                    // detail page.
                    if (CategoryAdapter.this.mode != MODE_SORT) {
                        //pass params: categoryId, categoryName, categoryOrder
                        PinyinGroup category = e().get(positionHelper.getPosition(v));

                        Bundle bundle = new Bundle();
                        bundle.putLong("categoryId", category.getId());
                        bundle.putString("categoryName", category.getGroupName());
                        bundle.putInt("categoryOrder", category.getSortOrder());

                        // The target URL is built from the tapped view's tag, so the layout must
                        // tag the name view with a String.
                        JumpNavigator.openUrlWithBundle(AndroidUtils.getActivity(v), JumpNavigator.buildJumpUrl((String) v.getTag()), bundle);

                        AnalyticsManager.trackClick("select_category_cell");
                    }
                    break;
                }
                case R.id.ime_useful_word_category_item_more_op: {
                    // The popup is skipped while sorting or when setPopupMenu was never called.
                    if (CategoryAdapter.this.mode != MODE_SORT && CategoryAdapter.this.popupMenu != null) {
                        View target = v.findViewById(R.id.ime_useful_word_category_item_more_icon);

                        if (target != null) {
                            // Anchored on the more icon inside the tapped area; the true flag
                            // differs from the false that ContentAdapter passes.
                            popupMenu.showAtAnchor(target, true);
                        }
                    }

                    break;
                }
            }
        }

    }
}
