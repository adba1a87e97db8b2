/*
 * Makes the load-more footer span 4 columns in a GridLayoutManager, while every other position
 * keeps the span size given by the lookup it wraps. getDelegate returns that wrapped lookup so it
 * can be restored.
 */
package com.jalnelix.sword.host.business.album.adapter;

import android.support.v7.widget.GridLayoutManager;

public class LoadMoreSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private LoadMoreItemChecker checker;
    private GridLayoutManager.SpanSizeLookup delegate;

    public interface LoadMoreItemChecker {
        boolean isLoadMoreItem(int position);
    }

    public LoadMoreSpanSizeLookup(LoadMoreItemChecker checker, GridLayoutManager.SpanSizeLookup
            delegate) {
        this.checker = checker;
        this.delegate = delegate;
    }

    public GridLayoutManager.SpanSizeLookup getDelegate() {
        return delegate;
    }

    @Override
    public int getSpanSize(int position) {
        return checker.isLoadMoreItem(position) ? 4 : delegate.getSpanSize(position);
    }
}
