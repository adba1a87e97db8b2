/*
 * Shared base for the category and content list adapters: it holds the current mode and the items
 * list that is filled only in sort mode. setMode drives the subclass's loadItems, RecyclerView's
 * create and bind calls are routed to the subclass's buildHolder and to ItemViewHolder.bind, and
 * CategoryItemActionListener is the callback both subclasses use for selection changes.
 */
package com.jalnelix.sword.host.business.usefulword.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import io.realm.OrderedRealmCollection;
import io.realm.ac;
import io.realm.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：合并classify和concrete界面的adapter
 * reusable部分
 */
public abstract class CategoryViewState<TM, RM extends ac> extends ai<RM, RecyclerView.ViewHolder> {
    public static int MODE_SORT = 1001;
    public static int MODE_NORMAL = 1002;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast relies on each holder coming from buildHolder, whose return type is
        // ItemViewHolder.
        bindItem((ItemViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /*
     * 排序模式下加载此list, 其他模式下清空.
     */
    protected List<TM> items = new ArrayList<>();

    protected int mode;

    public CategoryViewState(OrderedRealmCollection<RM> data) {
        // The true argument is passed on unchanged to the superclass.
        super(data, true);
    }


    public void setMode(int mode) {
        this.mode = mode;
        // Any value other than MODE_SORT, MODE_NORMAL included, empties items.
        if (mode == MODE_SORT) {
            //init items
            loadItems();
        } else {
            //clear items
            items.clear();
        }
    }

    /*
     * 加载items
     */
    public abstract void loadItems();

    /*
     * 生成Holder
     */
    abstract ItemViewHolder buildHolder(ViewGroup parent, int viewType);

    /*
     * 创建viewHolder
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // Creation is routed through this method so that each subclass supplies its own layout and
        // holder type.
        return buildHolder(parent, viewType);
    }


    /*
     * 绑定Item
     */
    public void bindItem(ItemViewHolder holder, int position) {
        // The current mode is passed along with the position; subclass holders also read the
        // adapter's mode field directly.
        holder.bind(position, mode);
    }


    /*
     * 界面入口的一些回调
     */
    public interface CategoryItemActionListener {
        /*
         * 选中Item的回调
         */
        void onSelectionChanged();
    }
}
