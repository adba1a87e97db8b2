/*
 * Wraps another adapter and appends one load-more footer as the last row, showing the LOADING,
 * ERROR or COMPLETE text that was last set. Every position before the footer, and every view type
 * other than 9000001, is delegated to the wrapped adapter. Observers registered on the wrapper are
 * also registered on the wrapped adapter, so its notifications reach the RecyclerView with
 * unchanged positions, which stay correct because the footer comes after all wrapped items. When
 * attached to a grid, the wrapper installs a LoadMoreSpanSizeLookup and restores the previous
 * lookup on detach.
 */
package com.jalnelix.sword.host.business.album.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;

import java.util.List;

public class LoadMoreWrapper extends RecyclerView.Adapter implements LoadMoreSpanSizeLookup
        .LoadMoreItemChecker {
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Holds the last registered observer; unregistering removes this stored observer from the
     * wrapped adapter, whichever observer is passed in.
     */
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Null until a setter runs; while it is null, the footer is bound without changing its views.
     */
    private LoadMoreViewHolder.State state;
    private LoadMoreSpanSizeLookup spanSizeLookup;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        dataObserver = observer;
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        dataObserver = null;
    }

    /**
     * The setters only store the state, and it reaches the footer on its next bind, so the footer
     * position or the whole adapter must be notified for the change to show.
     */
    public void setLoading() {
        state = LoadMoreViewHolder.State.LOADING;
    }

    public void setError() {
        state = LoadMoreViewHolder.State.ERROR;
    }

    public void setComplete() {
        state = LoadMoreViewHolder.State.COMPLETE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder loadMoreViewHolder = null;
        // 9000001 marks the footer, so the wrapped adapter must not use that view type itself.
        if (viewType == 900_0001) {
            View loadMoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .view_album_load_more, parent, false);
            loadMoreViewHolder = new LoadMoreViewHolder(loadMoreView);
        } else {
            loadMoreViewHolder = getWrappedAdapter().onCreateViewHolder(parent, viewType);
        }

        return loadMoreViewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            // The manager's current lookup is wrapped so non-footer positions keep their sizes.
            // This happens on attach, so the layout manager must already be set on the
            // RecyclerView when this adapter is attached.
            spanSizeLookup = new LoadMoreSpanSizeLookup(this, manager.getSpanSizeLookup());
            manager.setSpanSizeLookup(spanSizeLookup);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager && spanSizeLookup != null) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(spanSizeLookup.getDelegate());
            spanSizeLookup = null;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions below the last one map to the same index in the wrapped adapter; for 5 wrapped
        // items, positions 0–4 are delegated and 5 is the footer.
        if (position < getItemCount() - 1) {
            getWrappedAdapter().onBindViewHolder(holder, position);
        } else {
            if (holder instanceof LoadMoreViewHolder && state != null) {
                ((LoadMoreViewHolder) holder).setState(state);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Same split as the plain bind; payloads are passed through so partial rebinds in the
        // wrapped adapter still work.
        if (position < getItemCount() - 1) {
            getWrappedAdapter().onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof LoadMoreViewHolder && state != null) {
                ((LoadMoreViewHolder) holder).setState(state);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the wrapped count, so an empty wrapped adapter still shows the
        // footer at position 0.
        return getWrappedAdapter().getItemCount() + 1;
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public boolean isLoadMoreItem(int position) {
        // Called by LoadMoreSpanSizeLookup to give the footer its full-row span.
        return getItemViewType(position) == 900_0001;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 900_0001;
        } else {
            return getWrappedAdapter().getItemViewType(position);
        }
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView loadingView;
        private TextView errorView;
        private TextView completeView;
        State state;

        public enum State {
            LOADING, ERROR, COMPLETE
        }

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadingView = (TextView) itemView.findViewById(R.id.view_load_more_loading);
            errorView = (TextView) itemView.findViewById(R.id.view_load_more_error);
            completeView = (TextView) itemView.findViewById(R.id.view_load_more_complete);
        }

        /**
         * Each state shows one text and makes the other two INVISIBLE rather than GONE, so the
         * footer keeps the same height across states.
         */
        public void setState(State state) {
            this.state = state;
            switch (getState()) {
                case LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    completeView.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.INVISIBLE);
                    break;
                case COMPLETE:
                    completeView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.INVISIBLE);
                    break;
                case ERROR:
                    completeView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        public State getState() {
            return state;
        }
    }
}
