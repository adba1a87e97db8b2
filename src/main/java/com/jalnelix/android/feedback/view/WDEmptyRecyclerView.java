/*
 * Shows either the list or a separate empty view, never both. An observer on the adapter rechecks
 * the item count whenever the data changes, and each setter does the same check.
 */
package com.jalnelix.android.feedback.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows its empty view, when asked to, while it has no items.
 */
public class WDEmptyRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * Starts false, so the empty view stays hidden until setShowEmpty(true) is called, for example
     * after a first load has finished.
     */
    private boolean showEmpty;

    /**
     * Item changes and moves leave the count as it is, so those events are not watched.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public WDEmptyRecyclerView(Context context) {
        super(context);
    }

    public WDEmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first; otherwise its later changes would still toggle
        // this view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            // Without an empty view nothing is toggled, and the list keeps whatever visibility it
            // had.
            return;
        }
        boolean empty = showEmpty && (getAdapter() == null || getAdapter().getItemCount() == 0);
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
