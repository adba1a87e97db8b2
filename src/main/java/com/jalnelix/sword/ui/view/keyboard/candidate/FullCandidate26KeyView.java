/*
 * Shows the expanded candidate grid for the 26-key keyboard: a four-column RecyclerView inside a
 * RefreshView, with buttons for the filter toggle, delete, page up, page down and return. A
 * refresh clears the shared candidates list and fills it with the first 20 entries Rime returns.
 * The filter button, the delete button and a pick made while Rime.e() is true each start a
 * refresh. When RefreshView calls onLoadMore, CandidateRepository is asked for the next 20,
 * starting at the current item count, and a generation counter drops results that arrive after a
 * newer refresh. Taps on cells, delete and return are reported to the CandidatePickedListener.
 */
package com.jalnelix.sword.ui.view.keyboard.candidate;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.sword.R;
import com.jalnelix.sword.ui.view.keyboard.CandidateRepository;
import com.jalnelix.ui.view.extend.refresh.RefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 26键盘的候选视图
 * 带下拉加载、页面滑动。
 */

public class FullCandidate26KeyView extends FrameLayout
        implements View.OnClickListener, RefreshView.OnRefreshListener, RefreshView.OnLoadMoreListener {

    private RecyclerView candidateRecycler;
    private CandidateAdapter candidateAdapter;
    private GridLayoutManager gridLayoutManager;

    private TextView filterButton;
    private TextView deleteButton;
    private TextView prevPageButton;
    private TextView nextPageButton;
    private TextView returnButton;

    // Bumped on every refresh so that late load-more results are ignored
    private int requestGeneration = 0;
    /**
     * Selects which Rime list refresh and load-more read from. It starts true to match the "字"
     * label set in initView, and only the filter button flips it.
     */
    private boolean singleCharMode = true;
    /**
     * CandidateAdapter reads this list directly and keeps no copy, so every change to it here is
     * followed by notifyDataSetChanged. A refresh replaces its contents and load-more appends to
     * it.
     */
    private List<Rime.RimeCandidate> candidates = new ArrayList<>();
    /**
     * This is null until set and becomes null again on detach. Every use is guarded, and
     * commitCandidate does nothing at all, not even a refresh, while it is null.
     */
    private CandidatePickedListener pickedListener;

    private RefreshView refreshView;

    public FullCandidate26KeyView(Context context) {
        super(context);
        initView();
    }

    public void setOnCandidatePickedListener(CandidatePickedListener listener) {
        pickedListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach keeps clicks from reaching the host afterwards. The host
        // must set it again if the view is reattached.
        pickedListener = null;
    }

    private void initView() {
        inflate(getContext(), R.layout.view_full_candidate_26key, this);
        refreshView = (RefreshView) findViewById(R.id.refresh);
        refreshView.setPreloadThreshold(24);
        refreshView.setListeners(this, this);
        candidateRecycler = (RecyclerView) findViewById(R.id.candidate_container);
        // Four columns, with each cell one fifth of the RecyclerView's height (see
        // CandidateItemView), give 4 x 5 = 20 cells per screen, the same page size that onRefresh
        // and onLoadMore request.
        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        candidateAdapter = new CandidateAdapter();
        candidateRecycler.setLayoutManager(gridLayoutManager);
        candidateRecycler.setAdapter(candidateAdapter);
        filterButton = (TextView) findViewById(R.id.candidate_filter);
        filterButton.setText("字");
        deleteButton = (TextView) findViewById(R.id.candidate_delete);
        prevPageButton = (TextView) findViewById(R.id.candidate_pre);
        nextPageButton = (TextView) findViewById(R.id.candidate_next);
        returnButton = (TextView) findViewById(R.id.candidate_return);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                ContextCompat.getDrawable(getContext(), R.drawable.keyboard_key_delete));
        filterButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        // Pull gestures are turned off and auto load-more is turned on. Within this class,
        // refreshes begin only from startRefresh(false) calls.
        refreshView.setPullEnabled(false, false);
        refreshView.setAutoLoadMore(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.candidate_filter) {
            // Toggling the mode changes which Rime list is read, so the grid is rebuilt from
            // offset 0 by a refresh instead of being appended to.
            singleCharMode = !singleCharMode;
            if (singleCharMode) {
                filterButton.setText("字");
            } else {
                filterButton.setText("全部");
            }
            refreshView.startRefresh(false);
        } else if (id == R.id.candidate_delete) {

            // The listener handles the delete first, and Rime.e() is checked only afterwards. The
            // choice between refreshing and reporting cleared input therefore sees the state left
            // after that delete.
            if (pickedListener != null) {
                pickedListener.onDeleteClicked();
            }

            if (Rime.e()) {
                refreshView.startRefresh(false);
            } else {
                if (pickedListener != null) {
                    pickedListener.onInputCleared();
                }
            }

        } else if (id == R.id.candidate_pre) {
            scrollPage(candidateRecycler, false);
        } else if (id == R.id.candidate_next) {
            scrollPage(candidateRecycler, true);
        } else if (id == R.id.candidate_return) {
            if (pickedListener != null) {
                pickedListener.onInputCleared();
            }
        }
    }

    /**
     * Scrolls one page up or down, aligned to the row of the first visible item.
     */
    private static void scrollPage(RecyclerView recyclerView, boolean isForward) {
        int scrollY = 0;
        // min holds the lowest adapter position found among the attached children, and scrollY the
        // offset derived from that child. min stays -1 when no child has a position (for example,
        // an empty grid), and then nothing scrolls.
        int min = -1;

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                int position = recyclerView.getChildAdapterPosition(child);
                if (position != -1) {
                    if (min == -1 || min > position) {
                        // Worked example: the first item's top 30px above the padding edge gives
                        // -30, and adding its 100px height gives 70, the distance to the next
                        // row's top. An item flush with the padding keeps 0.
                        scrollY = child.getTop() - recyclerView.getPaddingTop();
                        if (scrollY != 0) {
                            scrollY += child.getHeight();
                            min = position;
                        } else {
                            min = position;
                        }
                    }
                }
            }
        }
        if (min != -1) {
            // Continuing the example with a 500px RecyclerView: forward scrolls 70 + 500 = 570px,
            // and backward scrolls 70 - 500 = -430px.
            scrollY = isForward ? scrollY + recyclerView.getHeight() : scrollY - recyclerView.getHeight();
            recyclerView.smoothScrollBy(0, scrollY);
        }
    }

    @Override
    public void onRefresh() {
        // Incrementing first makes any load-more callback created before this refresh see a
        // different generation and discard its results.
        requestGeneration++;
        candidates.clear();
        if (singleCharMode) {
            // Only the first 20 entries are read. A null result leaves the grid empty.
            List<Rime.RimeCandidate> singleCandidateList = Rime.get_candidate_list(0, 20);
            if (singleCandidateList != null) {
                candidates.addAll(singleCandidateList);
            }
        } else {
            List<Rime.RimeCandidate> candidateList = Rime.get_single_candidate_list(0, 20);
            if (candidateList != null) {
                candidates.addAll(candidateList);
            }
        }
        candidateAdapter.notifyDataSetChanged();
        refreshView.finishLoading(true, 1);
    }

    @Override
    public void onLoadMore() {
        if (singleCharMode) {
            // The offset is the current item count, so after a refresh of 20 the first request is
            // (20, 20), then (40, 20), and so on.
            CandidateRepository.getInstance().loadCandidates(this.candidateAdapter.getItemCount(), 20, new CandidateRepository.CandidateCallback() {
                // This is initialised when the callback object is built, at request time, and
                // compared with the view's generation when results arrive.
                private int capturedGeneration = FullCandidate26KeyView.this.requestGeneration;

                @Override
                public void onLoaded(List<Rime.RimeCandidate> candidates) {
                    // Results from an older generation are dropped without touching the list or
                    // RefreshView.
                    if (capturedGeneration == FullCandidate26KeyView.this.requestGeneration) {
                        // A null or empty page ends loading with status 2 instead of 1 and leaves
                        // the list unchanged.
                        if (candidates == null || candidates.size() == 0) {
                            FullCandidate26KeyView.this.refreshView.finishLoading(false, 2);
                            return;
                        }
                        // The parameter shadows the field, which is why the append names
                        // FullCandidate26KeyView.this.candidates explicitly.
                        FullCandidate26KeyView.this.candidates.addAll(candidates);
                        FullCandidate26KeyView.this.candidateAdapter.notifyDataSetChanged();
                        FullCandidate26KeyView.this.refreshView.finishLoading(false, 1);
                    }
                }
            });
        } else {
            // This is the same flow as the branch above, reading from loadSingleCandidates when
            // singleCharMode is false.
            CandidateRepository.getInstance().loadSingleCandidates(this.candidateAdapter.getItemCount(), 20, new CandidateRepository.CandidateCallback() {
                private int capturedGeneration = FullCandidate26KeyView.this.requestGeneration;

                @Override
                public void onLoaded(List<Rime.RimeCandidate> candidates) {
                    if (capturedGeneration == FullCandidate26KeyView.this.requestGeneration) {
                        if (candidates == null || candidates.size() == 0) {
                            FullCandidate26KeyView.this.refreshView.finishLoading(false, 2);
                            return;
                        }
                        FullCandidate26KeyView.this.candidates.addAll(candidates);
                        FullCandidate26KeyView.this.candidateAdapter.notifyDataSetChanged();
                        FullCandidate26KeyView.this.refreshView.finishLoading(false, 1);
                    }
                }
            });
        }
    }

    /**
     * index and comment come from the tapped RimeCandidate, not from its grid position. After the
     * listener is notified, the view refreshes when Rime.e() is true and otherwise reports cleared
     * input.
     */
    public void commitCandidate(int index, String comment) {
        if (pickedListener != null) {
            pickedListener.onCandidateSelected(index, comment);
            if (Rime.e()) {
                refreshView.startRefresh(false);
            } else {
                pickedListener.onInputCleared();
            }
        }
    }

    /**
     * The host receives a pick as the candidate's index and comment. It hears of a delete tap
     * before this view decides whether to refresh. onInputCleared follows when Rime.e() is false
     * after a delete or pick, and whenever return is tapped.
     */
    public interface CandidatePickedListener {
        void onCandidateSelected(int index, String str);

        void onInputCleared();

        void onDeleteClicked();
    }

    /**
     * The grid cell wraps view_item_full_candidate and takes its height from the grid, not from
     * the measure spec, so that rows divide the grid evenly.
     */
    private static class CandidateItemView extends ViewGroup {
        public CandidateItemView(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.view_item_full_candidate, this, true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            RecyclerView rv;
            // Width comes from the column spec. Height is one fifth of the nearest RecyclerView
            // ancestor's measured height (500px gives 100px rows), and stays 0 when no such
            // ancestor is found.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            ViewParent parent = getParent();
            while (parent instanceof ViewGroup) {
                if (parent instanceof RecyclerView) {
                    rv = (RecyclerView) parent;
                    height = rv.getMeasuredHeight() / 5;
                    break;
                }
                parent = parent.getParent();
            }
            // 1073741824 is MeasureSpec.EXACTLY, so the inflated child is forced to exactly the
            // cell size.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, 1073741824),
                    MeasureSpec.makeMeasureSpec(height, 1073741824));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The single inflated child fills the whole cell.
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
    }


    /**
     * The adapter reads the outer class's candidates list, so its count and contents change only
     * through the outer class followed by notifyDataSetChanged.
     */
    class CandidateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCandidate((CandidateViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCandidateViewHolder(parent, viewType);
        }

        public CandidateViewHolder createCandidateViewHolder(ViewGroup parent, int viewType) {
            return new CandidateViewHolder(new CandidateItemView(parent.getContext()));
        }

        public void bindCandidate(CandidateViewHolder holder, int position) {
            String candidateText = candidates.get(position).text;
            holder.textView.setText(candidateText);
        }

        @Override
        public int getItemCount() {
            return candidates.size();
        }

        class CandidateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView textView;

            CandidateViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv_candidate);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION means the holder is no longer bound to an item, for example while a
                // data change is pending, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                commitCandidate(candidates.get(position).index, candidates.get(position).comment);
            }

        }
    }
}
