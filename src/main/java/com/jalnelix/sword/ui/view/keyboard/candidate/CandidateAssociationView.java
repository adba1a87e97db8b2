/*
 * Horizontal strip of associated-word suggestions for the text just before the cursor. Making the
 * view visible looks up suggestions for that text, and hiding it clears the list. Tapping a
 * suggestion commits it and at once looks up suggestions for the new text, so picks can be
 * chained. An observer on the adapter reports, after every data change, whether the list is empty,
 * and the close button empties it.
 */
package com.jalnelix.sword.ui.view.keyboard.candidate;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.association.WordAssociation;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;

import java.util.ArrayList;
import java.util.List;

/**
 * 联想词候选框
 *
 */
public class CandidateAssociationView extends LinearLayout implements View.OnClickListener {
    private RecyclerView listView;
    private AssociationAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ImageView closeButton;

    public interface AssociationEmptyListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Optional; when null, empty-state changes are not reported anywhere.
     */
    private AssociationEmptyListener emptyListener;

    public void setOnAssociationEmptyListener(AssociationEmptyListener listener) {
        emptyListener = listener;
    }

    public CandidateAssociationView(Context context) {
        super(context);
        initView();
    }

    public CandidateAssociationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CandidateAssociationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_candidate_association, this);

        listView = (RecyclerView) findViewById(R.id.rec_candidate_area);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new AssociationAdapter();

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // Every kind of change notification ends in checkEmpty, so the listener hears after each
        // update, not only when the empty state actually flips.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkEmpty();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                checkEmpty();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                checkEmpty();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkEmpty();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                checkEmpty();
            }
        });

        closeButton = (ImageView) findViewById(R.id.candidate_association_close);
        closeButton.setOnClickListener(this);

    }
    @Override
    public void setVisibility(int visibility) {
        // Super runs first, so the visibility change is applied before the list is refilled or
        // cleared.
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            final String text = WDIMEService.getInstance().getTextBeforeCursor();

            // With no text before the cursor there is nothing to associate with, so the list is
            // cleared rather than queried.
            if (TextUtils.isEmpty(text)) {
                adapter.clear();
            } else {
                final List<String> associations = WordAssociation.native_association(text);
                adapter.setItems(associations);
            }

        } else {
            adapter.clear();
        }
    }

    /**
     * Reports true when the adapter holds zero items, such as after clear or an empty result from
     * setItems.
     */
    private void checkEmpty() {
        if (adapter != null) {
            notifyEmpty(adapter.getItemCount() == 0);
        }
    }

    private void notifyEmpty(boolean isEmpty) {
        if (emptyListener != null) {
            emptyListener.onEmptyStateChanged(isEmpty);
        }
    }

    private void clearCandidates() {
        adapter.clear();
    }



    @Override
    public void onClick(View v) {
        // Only the close button is routed here; it clears the list, and the observer then reports
        // it as empty.
        switch (v.getId()) {
            case R.id.candidate_association_close:
                clearCandidates();
                break;
        }
    }

    private class AssociationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        AssociationViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.tv_single_candidate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // NO_POSITION comes back when the holder is no longer bound, for example while the
            // list is being rebuilt, so the tap is ignored.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // getItem returns null for an index at or past the end, so that value is what gets
            // committed in that case.
            WDIMEService.getInstance().commitText(adapter.getItem(position));

            // The cursor text is read again after the commit, so the next suggestions come from
            // the text that now includes the word just picked.
            final String text = WDIMEService.getInstance().getTextBeforeCursor();

            if (TextUtils.isEmpty(text)) {
                adapter.clear();
            } else {
                final List<String> associations = WordAssociation.native_association(text);
                adapter.setItems(associations);
            }
        }
    }

    private class AssociationAdapter extends RecyclerView.Adapter{
        List<String> items;

        AssociationAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public AssociationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AssociationViewHolder) holder, position);
        }

        /**
         * Empties the list and notifies, which through the observer reports an empty state.
         */
        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        public String getItem(int position) {
            return items != null && position < items.size() ? items.get(position) : null;
        }

        public void setItems(List<String> list) {
            // A null or empty list goes through clear; otherwise the items are replaced as a copy
            // of the given list and the strip scrolls back to its first entry.
            if (list == null || list.size() == 0) {
                clear();
            } else {
                this.items.clear();
                this.items.addAll(list);
                notifyDataSetChanged();
                layoutManager.scrollToPosition(0);
            }
        }

        public AssociationViewHolder createHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_single_candidate, parent, false);
            return new AssociationViewHolder(view);
        }

        public void bindHolder(AssociationViewHolder holder, int position) {
            holder.textView.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
