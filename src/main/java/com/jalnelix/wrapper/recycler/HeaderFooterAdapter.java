/*
 * Wraps another RecyclerView adapter and shows fixed header views before its items and fixed
 * footer views after them. The wrapper's positions and view types are mapped onto the inner
 * adapter. Fixed views get a private holder type that is never passed to the inner adapter. The
 * inner adapter's change notifications are shifted by the header count and sent again. Adding a
 * header or footer sends no notification, so a list already on screen is not told.
 */
package com.jalnelix.wrapper.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 给一个 RecyclerView.Adapter 加上头部和尾部 view：位置依次是头部、被包装的 adapter 的各项、尾部。
 * 被包装 adapter 的数据变化按头部个数偏移后转发。
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 头部 view 的 viewType 从这里往下数，尾部从 FOOTER_TYPE 往下数，避开被包装 adapter 的 viewType
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    /**
     * Inner view types must stay outside [MIN_VALUE, MIN_VALUE + headers) and [MIN_VALUE/2,
     * MIN_VALUE/2 + footers), or onCreateViewHolder would take them for fixed views.
     */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.inner = adapter;
        // Every inner change is forwarded with its positions moved past the headers; for example,
        // with 2 headers an insert at inner position 0 is announced at position 2.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is sent again as single moves, one per item; for example, a move
                // from 1 to 4 of 3 items with 2 headers gives 3→6, 4→7 and 5→8.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + headers.size() + i, toPosition + headers.size() + i);
                }
            }
        });
    }

    public HeaderFooterAdapter addHeaderView(View view) {
        headers.add(view);
        return this;
    }

    public HeaderFooterAdapter addFooterView(View view) {
        footers.add(view);
        return this;
    }

    /**
     * 本 adapter 的位置换成被包装 adapter 的位置；落在头部或尾部上返回 NO_POSITION
     */
    public int toInnerPosition(int position) {
        // Example: with 2 headers and 5 inner items, position 2 maps to 0 and 6 maps to 4, while 1
        // (a header) and 7 (a footer) give NO_POSITION.
        int innerPosition = position - headers.size();
        return innerPosition >= 0 && innerPosition < inner.getItemCount() ? innerPosition : RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each header and footer gets its own view type by index, so each fixed view gets its own
        // holder and never fills another slot.
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        // Example: with 2 headers and 5 items, position 8 gives innerPosition 6 and type
        // FOOTER_TYPE + 1, the second footer.
        return FOOTER_TYPE + innerPosition - inner.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
            return new FixedViewHolder(headers.get(viewType - HEADER_TYPE));
        }
        if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - FOOTER_TYPE));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int innerPosition = toInnerPosition(position);
        // Fixed views have nothing to bind; the holder check also keeps the inner adapter from
        // getting a holder it did not create.
        if (innerPosition != RecyclerView.NO_POSITION && !(holder instanceof FixedViewHolder)) {
            inner.onBindViewHolder(holder, innerPosition);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Passed on only for holders that the inner adapter created.
        if (!(holder instanceof FixedViewHolder)) {
            inner.onViewRecycled(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            inner.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        inner.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        inner.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Marks header and footer holders so that the forwarding methods can tell them from inner
     * holders.
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
