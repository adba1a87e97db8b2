/*
 * Horizontal candidate bar for the input engine: it shows a page of Rime candidates and the
 * preedit text, and fetches more as the user scrolls. updateCandidates replaces the list and
 * refreshes the preedit; a pre-draw listener appends the next 20 candidates whenever the list
 * cannot scroll further right, until a fetch returns nothing. Tapping a candidate selects it in
 * Rime, commits text once composing ends, and rebuilds the bar from the engine's new state. As in
 * the association view, every adapter change reports to an optional listener whether the list is
 * empty.
 */
package com.jalnelix.sword.ui.view.keyboard.candidate;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.keyboard.preedit.PreeditHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 串码候选视图
 *
 */
public class CandidateNormalView extends LinearLayout implements View.OnClickListener {
    private RecyclerView listView;
    private CandidateAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ImageView fullButton;

    public interface NormalEmptyListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    private NormalEmptyListener emptyListener;

    public CandidateNormalView(Context context) {
        super(context);
        initView();
    }

    public CandidateNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CandidateNormalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnNormalEmptyListener(NormalEmptyListener listener) {
        emptyListener = listener;
    }

    /**
     * Stops paging once a fetch returns nothing. It starts true, so no load happens before the
     * first list is set, and it is cleared again by the adapter's clear and setCandidates.
     */
    private boolean exhausted = true;
    private void initView() {
        inflate(getContext(), R.layout.view_candidate_normal, this);

        listView = (RecyclerView) findViewById(R.id.rec_candidate_area);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new CandidateAdapter();

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // The pre-draw listener is registered only while the list is attached to a window, and
        // removed on detach.
        listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Guards against adding the same listener twice when the list is attached again.
            private boolean listening = false;
            // 列表无法继续横向滚动时加载更多候选
            private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (!exhausted) {
                        // A positive direction asks whether the list can scroll toward its end. If
                        // it cannot, because the content is shorter than the width or the user has
                        // reached the last item, the next page is fetched. Each append redraws, so
                        // this repeats until the list can scroll or the source runs out.
                        if (!ViewCompat.canScrollHorizontally(listView, listView.getWidth())) {
                            loadMoreCandidates();
                        }
                    }
                    // Returning true never cancels the current draw.
                    return true;
                }
            };
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!listening ) {
                    listening = true;
                    listView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (listening) {
                    listening = false;
                    listView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                }
            }
        });
        // As in the association view, every change notification ends in checkEmpty, so each update
        // reports the empty state.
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
        fullButton = (ImageView) findViewById(R.id.candidate_full);
        fullButton.setOnClickListener(this);

        preeditHelper = new PreeditHelper(getContext());
    }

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

    public void loadMoreCandidates() {
        // The current item count is the offset: with 20 items shown, this asks for candidates from
        // 20, up to 20 of them. A null or empty result marks the list exhausted instead of
        // appending.
        final List<Rime.RimeCandidate> candidates = Rime.get_candidate_list(adapter.getItemCount(), 20);
        if (candidates == null || candidates.size() == 0) {
            exhausted = true;
        } else {
            adapter.appendCandidates(candidates);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.candidate_full:
                openFullKeyboard();
                break;
        }
    }

    private void openFullKeyboard() {
        // Opens the full candidate panel, passing it the keyboard root and the candidate bar from
        // the service.
        FullCandidateLauncher.show(WDIMEService.getInstance().getKeyboardRoot(), WDIMEService.getInstance().getCandidateBar());
    }

    public String getRealPreeditString() {
        return preeditHelper.getRealPreedit();
    }

    /**
     * Empties the list, which also re-arms paging, and resets the preedit to an empty string with
     * no candidates.
     */
    public void clearCandidates() {
        adapter.clear();
        preeditHelper.update("", null);
    }

    public void updateCandidates(String preedit, List<Rime.RimeCandidate> candidates) {
        // The helper always gets the new preedit and candidates, but applies them to this view
        // only while Rime is still composing.
        preeditHelper.update(preedit, candidates);

        if (Rime.isComposing()) {
            preeditHelper.applyTo(this);

        }

        // A null list clears the bar; any other list replaces it and re-arms paging, so the
        // pre-draw check can fetch more.
        if (candidates == null) {
            adapter.clear();
        } else {
            adapter.setCandidates(candidates);
        }

    }

    private class CandidateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        CandidateViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.tv_single_candidate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is used as the candidate index, so list order must match Rime's
            // candidate order from index 0.
            if (Rime.select_candidate(getAdapterPosition())) {
                // Whether a commit is pending is read before updateContext, and the text is
                // committed only when composing has ended.
                final boolean hintTriggered = Rime.hasCommit();
                Rime.updateContext();
                if (hintTriggered && Rime.getCommitText() != null) {
                    if (!Rime.isComposing()) {
                        WDIMEService.getInstance().commitText(Rime.getCommitText());
                    }
                }

                // After a selection the T9 keyboard is refreshed and the bar is rebuilt from the
                // first 20 candidates with the new preedit.
                WDIMEService.getInstance().getKeyboardContainer().getT9KeyboardView().refresh();
                final List<Rime.RimeCandidate> candidates = Rime.get_candidate_list(0, 20);
                final String preedit = Rime.getPreedit();
                updateCandidates(preedit, candidates);
            }
        }
    }

    private class CandidateAdapter extends RecyclerView.Adapter {
        List<Rime.RimeCandidate> candidates;

        CandidateAdapter() {
            candidates = new ArrayList<>();
        }

        @Override
        public CandidateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CandidateViewHolder) holder, position);
        }

        /**
         * Clearing re-arms paging: on the next pre-draw the empty list cannot scroll, so Rime is
         * asked for candidates from offset 0, and if none come back exhausted is set again.
         */
        public void clear() {
            exhausted = false;
            candidates.clear();
            notifyDataSetChanged();
        }

        /**
         * The items are replaced as a copy, paging is re-armed and the list scrolls back to its
         * first candidate.
         */
        public void setCandidates(List<Rime.RimeCandidate> list) {
            exhausted = false;
            candidates.clear();
            candidates.addAll(list);
            notifyDataSetChanged();
            layoutManager.scrollToPosition(0);
        }

        /**
         * A null list is ignored; appending keeps the scroll position, since pages arrive while
         * the user is already scrolling.
         */
        public void appendCandidates(List<Rime.RimeCandidate> list) {
            if (list != null) {
                candidates.addAll(list);
                notifyDataSetChanged();
            }
        }

        public CandidateViewHolder createHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_single_candidate, parent, false);
            return new CandidateViewHolder(view);
        }

        public void bindHolder(CandidateViewHolder holder, int position) {
            holder.textView.setText(candidates.get(position).text);
        }

        @Override
        public int getItemCount() {
            return candidates.size();
        }
    }

    /**
     * Created in initView and used by updateCandidates, clearCandidates and getRealPreeditString.
     */
    private PreeditHelper preeditHelper;
}
