/*
 * Maps any view inside a RecyclerView item to that item's data position. It climbs the parent
 * chain to the view that is a direct child of the RecyclerView, asks for that view's adapter
 * position, and, for a HeaderFooterAdapter, shifts the position past the headers. Every miss
 * returns the default given at construction.
 */
package com.jalnelix.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;

/**
 * 由列表项里的任一 view 找到该项在数据 adapter 中的位置。
 * 列表的 adapter 是 {@link HeaderFooterAdapter} 时，位置不含头部，落在头尾上时返回缺省值。
 */
public class PositionHelper {

    private final int defaultPosition;

    public PositionHelper(int defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    public int getPosition(View view) {
        View child = view;
        ViewParent parent = child == null ? null : child.getParent();
        // Stops at the first RecyclerView ancestor, so in nested lists the innermost list counts;
        // a null view, or a view in no list, yields the default.
        while (parent instanceof View && !(parent instanceof RecyclerView)) {
            child = (View) parent;
            parent = child.getParent();
        }
        if (!(parent instanceof RecyclerView)) {
            return defaultPosition;
        }
        RecyclerView recyclerView = (RecyclerView) parent;
        int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return defaultPosition;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderFooterAdapter) {
            position = ((HeaderFooterAdapter) adapter).toInnerPosition(position);
            if (position == RecyclerView.NO_POSITION) {
                return defaultPosition;
            }
        }
        return position;
    }
}
