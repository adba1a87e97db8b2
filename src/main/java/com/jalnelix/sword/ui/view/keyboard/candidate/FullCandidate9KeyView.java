/*
 * Shows the expanded candidate panel for the nine-key keyboard: a horizontal row of pinyin tabs
 * above a four-column candidate grid inside a RefreshView, with filter, delete, page and return
 * buttons. Each refresh first rebuilds the tabs from Rime.g(), taking the text from
 * KeyInjector.getPinyinStart, removing spaces, keeping up to six characters and matching them with
 * DictionaryManager; when that text is empty or finds no match, the tabs fall back to a fixed
 * punctuation list. The refresh then reloads the first 20 candidates, and onLoadMore appends
 * further pages of 20 from CandidateRepository, guarded by a generation counter that drops stale
 * results. Picking a tab rewrites the composition through KeyInjector and refreshes. Picking a
 * candidate, or pressing delete or return, is reported to the CandidatePickedListener.
 */
package com.jalnelix.sword.ui.view.keyboard.candidate;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.model.Candidate;
import com.jalnelix.sword.ui.view.keyboard.CandidateRepository;
import com.jalnelix.sword.util.DictionaryManager;
import com.jalnelix.sword.util.KeyInjector;
import com.jalnelix.ui.view.extend.refresh.RefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 九键键盘候选视图
 * 包括:拼音切分快捷似符号切分视图以及候选视图
 * 候选视图数据的加载处理类似 {@link FullCandidate26KeyView}
 *
 */

public class FullCandidate9KeyView extends FrameLayout
        implements View.OnClickListener, RefreshView.OnRefreshListener, RefreshView.OnLoadMoreListener {

    private RecyclerView pinyinRecycler;
    private LinearLayoutManager pinyinLayoutManager;
    private PinyinTabAdapter pinyinAdapter;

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
     * CandidateAdapter reads this list directly, so every change to it is followed by
     * notifyDataSetChanged. A refresh replaces its contents and load-more appends to it.
     */
    private List<Rime.RimeCandidate> candidates = new ArrayList<>();
    /**
     * PinyinTabAdapter reads this list directly. Each rebuild replaces it with either the pinyin
     * of a DictionaryManager match or a copy of punctuations, then notifies the adapter.
     */
    private List<String> pinyinTabs = new ArrayList<>();
    /**
     * These are the fallback tab contents. Arrays.asList gives a fixed-size list, and this one is
     * only copied into pinyinTabs through addAll.
     */
    private List<String> punctuations = Arrays.asList("，", "。", "？", "！","/", ":", "；");

    /**
     * This is null until set and becomes null again on detach. Every use is guarded, and
     * commitCandidate does nothing at all while it is null.
     */
    private CandidatePickedListener pickedListener;

    private RefreshView refreshView;

    public FullCandidate9KeyView(Context context) {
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
        inflate(getContext(), R.layout.view_full_candidate_9key, this);
        refreshView = (RefreshView) findViewById(R.id.refresh);
        refreshView.setPreloadThreshold(20);
        refreshView.setListeners(this, this);
        candidateRecycler = (RecyclerView) findViewById(R.id.candidate_container);
        // Four columns, with each cell one quarter of the RecyclerView's height (see
        // CandidateItemView), show 16 cells per screen, while pages load 20 at a time.
        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        candidateAdapter = new CandidateAdapter();
        candidateRecycler.setLayoutManager(gridLayoutManager);
        candidateRecycler.setAdapter(candidateAdapter);
        pinyinRecycler = (RecyclerView) findViewById(R.id.pinyin_candidate);
        // The tab row scrolls horizontally in forward order, one tab per pinyin reading or
        // punctuation mark.
        pinyinLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        pinyinRecycler.setLayoutManager(pinyinLayoutManager);
        pinyinAdapter = new PinyinTabAdapter();
        pinyinRecycler.setAdapter(pinyinAdapter);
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
                pickedListener.onNineKeyDeleteClicked();
            }

            if (Rime.e()) {
                refreshView.startRefresh(false);
            } else {
                if (pickedListener != null) {
                    pickedListener.onNineKeyInputCleared();
                }
            }

        } else if (id == R.id.candidate_pre) {
            scrollPage(candidateRecycler, false);
        } else if (id == R.id.candidate_next) {
            scrollPage(candidateRecycler, true);
        } else if (id == R.id.candidate_return) {
            if (pickedListener != null) {
                pickedListener.onNineKeyInputCleared();
            }
        }
    }

    /**
     * Scrolls one page up or down, aligned to the row of the first visible item.
     */
    private static void scrollPage(RecyclerView recyclerView, boolean isForward) {
        int scrollY = 0;
        // min holds the lowest adapter position found among the attached children, and scrollY the
        // offset derived from that child. min stays -1 when no child has a position, and then
        // nothing scrolls.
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
            // Continuing the example with a 400px RecyclerView: forward scrolls 70 + 400 = 470px,
            // and backward scrolls 70 - 400 = -330px.
            scrollY = isForward ? scrollY + recyclerView.getHeight() : scrollY - recyclerView.getHeight();
            recyclerView.smoothScrollBy(0, scrollY);
        }
    }

    /**
     * Each of the four early exits (empty Rime.g(), empty text after getPinyinStart, empty text
     * after removing spaces, and no match) installs the punctuation tabs, so the row is never left
     * with stale readings.
     */
    public void refreshPinyinTabs() {
        String compose = Rime.g();
        if (TextUtils.isEmpty(compose)) {
            pinyinTabs.clear();
            pinyinTabs.addAll(punctuations);
            pinyinAdapter.notifyDataSetChanged();
            return;
        }

        // Everything before the index returned by KeyInjector.getPinyinStart is cut off, and only
        // the rest is used for matching.
        compose = compose.substring(KeyInjector.getPinyinStart(compose));
        if (TextUtils.isEmpty(compose)) {
            pinyinTabs.clear();
            pinyinTabs.addAll(punctuations);
            pinyinAdapter.notifyDataSetChanged();
            return;
        }

        //去空格
        compose = compose.replaceAll(" ", "");
        if (TextUtils.isEmpty(compose)) {
            pinyinTabs.clear();
            pinyinTabs.addAll(punctuations);
            pinyinAdapter.notifyDataSetChanged();
            return;
        }
        //取前6项匹配切分
        compose = compose.substring(0, Math.min(compose.length(), 6));
        List<Candidate> candidates = DictionaryManager.getInstance().match(compose);
        if (candidates != null && candidates.size() > 0) {
            List<String> words = new ArrayList<>();
            for (Candidate item : candidates) {
                // Only each match's pinyin becomes a tab, in the order DictionaryManager returns
                // them.
                words.add(item.getPinyin());
            }
            pinyinTabs.clear();
            pinyinTabs.addAll(words);
            pinyinAdapter.notifyDataSetChanged();
        } else {
            pinyinTabs.clear();
            pinyinTabs.addAll(punctuations);
            pinyinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The composition is rewritten first, and the refresh that follows reloads the grid. That
     * refresh reaches onRefresh, which rebuilds the tabs again from the new composition.
     */
    private void onPinyinTabSelected(String text) {
        inputPinyin(text);
        refreshView.startRefresh(false);
    }

    /**
     * 用所选拼音替换组合串中对应的按键，并刷新拼音切分列表
     */
    public void inputPinyin(String pinyin) {
        // Nothing is injected, and neither the tabs nor the main candidate view change, when
        // Rime.e() is false.
        if (Rime.e()) {
            // The caret is moved to the position KeyInjector.getCaretTarget derives from Rime.g()
            // before any deletion, so the backspaces act at that point.
            KeyInjector.moveCaret(KeyInjector.getCaretTarget(Rime.g()));
            for (int i = 0; i < pinyin.length(); i++) {
                // There is one backspace per character of the chosen text, followed by its own
                // characters. For example, a five-letter tab sends five backspaces, five letter
                // keys and then the separator.
                KeyInjector.pressBackspace();
            }
            for (int i = 0; i < pinyin.length(); i++) {
                KeyInjector.pressKey(pinyin.charAt(i));
            }
            // 39 is the apostrophe separator
            KeyInjector.pressKey(39);
            KeyInjector.syncComposition();
            // The tabs and the main candidate view are updated only when Rime.m() is true after
            // the sync. The candidate grid is not touched here.
            if (Rime.m()) {
                // Fifteen candidates are fetched for the main candidate view, fewer than the 20
                // the grid loads.
                List<Rime.RimeCandidate> candidates = Rime.get_candidate_list(0, 15);
                String compose = Rime.g();
                if (TextUtils.isEmpty(compose)) {
                    pinyinTabs.clear();
                    pinyinTabs.addAll(punctuations);
                    pinyinAdapter.notifyDataSetChanged();
                } else {
                    // This is the same rebuild as refreshPinyinTabs, inlined and run on the
                    // composition read after the injected keys.
                    int position = KeyInjector.getPinyinStart(compose);
                    String pinyinPart = compose.substring(position);
                    if (TextUtils.isEmpty(pinyinPart)) {
                        pinyinTabs.clear();
                        pinyinTabs.addAll(punctuations);
                        pinyinAdapter.notifyDataSetChanged();
                    } else {
                        //去空格
                        pinyinPart = pinyinPart.replaceAll(" ", "");
                        if (TextUtils.isEmpty(pinyinPart)) {
                            pinyinTabs.clear();
                            pinyinTabs.addAll(punctuations);
                            pinyinAdapter.notifyDataSetChanged();
                        } else {
                            //取前6项匹配切分
                            pinyinPart = pinyinPart.substring(0, Math.min(pinyinPart.length(), 6));
                            List<Candidate> candidateList = DictionaryManager.getInstance().match(pinyinPart);
                            if (candidateList != null && candidateList.size() > 0) {
                                List<String> words = new ArrayList<>();
                                for (Candidate item : candidateList) {
                                    words.add(item.getPinyin());
                                }
                                pinyinTabs.clear();
                                pinyinTabs.addAll(words);
                                pinyinAdapter.notifyDataSetChanged();
                            } else {
                                pinyinTabs.clear();
                                pinyinTabs.addAll(punctuations);
                                pinyinAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // This is reached only when the composition is non-empty, whichever tab branch
                    // ran above. It passes the composition and the 15 candidates to the service's
                    // candidate view.
                    WDIMEService ime = WDIMEService.getInstance();
                    ime.getCandidateView().showCandidates(compose, candidates);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The tabs are rebuilt before the generation bump and the grid reload, so a single refresh
        // updates both rows.
        refreshPinyinTabs();
        // Incrementing makes any load-more callback created before this refresh see a different
        // generation and discard its results.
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
                private int capturedGeneration = FullCandidate9KeyView.this.requestGeneration;

                @Override
                public void onLoaded(List<Rime.RimeCandidate> candidates) {
                    // Results from an older generation are dropped without touching the list or
                    // RefreshView.
                    if (this.capturedGeneration == FullCandidate9KeyView.this.requestGeneration) {
                        // A null or empty page ends loading with status 2 instead of 1 and leaves
                        // the list unchanged.
                        if (candidates == null || candidates.size() == 0) {
                            FullCandidate9KeyView.this.refreshView.finishLoading(false, 2);
                            return;
                        }
                        // The parameter shadows the field, which is why the append names
                        // FullCandidate9KeyView.this.candidates explicitly.
                        FullCandidate9KeyView.this.candidates.addAll(candidates);
                        FullCandidate9KeyView.this.candidateAdapter.notifyDataSetChanged();
                        FullCandidate9KeyView.this.refreshView.finishLoading(false, 1);
                    }
                }
            });
        } else {
            // This is the same flow as the branch above, reading from loadSingleCandidates when
            // singleCharMode is false.
            CandidateRepository.getInstance().loadSingleCandidates(this.candidateAdapter.getItemCount(), 20, new CandidateRepository.CandidateCallback() {
                private int capturedGeneration = FullCandidate9KeyView.this.requestGeneration;

                @Override
                public void onLoaded(List<Rime.RimeCandidate> candidates) {
                    if (this.capturedGeneration == FullCandidate9KeyView.this.requestGeneration) {
                        if (candidates == null || candidates.size() == 0) {
                            FullCandidate9KeyView.this.refreshView.finishLoading(false, 2);
                            return;
                        }
                        FullCandidate9KeyView.this.candidates.addAll(candidates);
                        FullCandidate9KeyView.this.candidateAdapter.notifyDataSetChanged();
                        FullCandidate9KeyView.this.refreshView.finishLoading(false, 1);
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
            pickedListener.onNineKeyCandidateSelected(index, comment);
            if (Rime.e()) {
                refreshView.startRefresh(false);
            } else {
                pickedListener.onNineKeyInputCleared();
            }
        }
    }

    /**
     * The host receives a pick as the candidate's index and comment. It hears of a delete tap
     * before this view decides whether to refresh. onNineKeyInputCleared follows when Rime.e() is
     * false after a delete or pick, and whenever return is tapped.
     */
    public interface CandidatePickedListener {
        void onNineKeyCandidateSelected(int index, String str);

        void onNineKeyInputCleared();

        void onNineKeyDeleteClicked();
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
            // Width comes from the column spec. Height is one quarter of the nearest RecyclerView
            // ancestor's measured height (400px gives 100px rows), and stays 0 when no such
            // ancestor is found.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            ViewParent parent = getParent();
            while (parent instanceof ViewGroup) {
                if (parent instanceof RecyclerView) {
                    rv = (RecyclerView) parent;
                    height = rv.getMeasuredHeight() / 4;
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
     * 候选列表的adapter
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

        /**
         * The text size shrinks with length so that longer words fit the fixed cell. Unit 2 is
         * TypedValue.COMPLEX_UNIT_SP.
         */
        public void bindCandidate(CandidateViewHolder holder, int position) {
            String candidateText = candidates.get(position).text;
            holder.textView.setText(candidateText);
            // Four or more characters get 12sp, two or three get 14sp, and a single character gets
            // 18sp. A three-character word therefore gets 14sp.
            if (candidateText.length() >= 4) {
                holder.textView.setTextSize(2, 12.0f);
            } else if (candidateText.length() >= 2) {
                holder.textView.setTextSize(2, 14.0f);
            } else {
                holder.textView.setTextSize(2, 18.0f);
            }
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

    /**
     * The adapter reads the outer class's pinyinTabs list, so its count and contents change only
     * when that list is replaced and notifyDataSetChanged follows.
     */
    class PinyinTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTab((PinyinTabViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabViewHolder(parent, viewType);
        }

        public PinyinTabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
            // The tab is inflated with attachToRoot set to false because RecyclerView adds item
            // views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_pinyin_tab, parent, false);
            return new PinyinTabViewHolder(itemView);
        }

        public void bindTab(PinyinTabViewHolder holder, int position) {
            holder.tabLabel.setText(pinyinTabs.get(position));
        }

        @Override
        public int getItemCount() {
            return pinyinTabs.size();
        }

        class PinyinTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tabLabel;

            PinyinTabViewHolder(View itemView) {
                super(itemView);
                tabLabel = (TextView) itemView.findViewById(R.id.tv_pinyin_tab);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION means the holder is no longer bound to an item, so the tap is
                // ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The tab's own text, whether a pinyin reading or a punctuation mark, is passed on
                // as the text to inject.
                onPinyinTabSelected(pinyinTabs.get(position));
            }

        }
    }
}
