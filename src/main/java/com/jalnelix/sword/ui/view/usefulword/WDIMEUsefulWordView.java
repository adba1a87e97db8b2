/*
 * Keeps a two-level list of user phrases: a horizontal row of category tabs above a vertical list
 * of phrases from the selected category. The word list is not filled by the tab click itself; a
 * click only moves selectedIndex and rebinds every tab, and binding the selected tab pushes its
 * contents into the word adapter. Tapping a phrase copies it to the clipboard and asks the input
 * service to refresh its view. The add area opens the edit page through a route, and reload pulls
 * fresh categories from DictionaryManager when the user is logged in.
 */
package com.jalnelix.sword.ui.view.usefulword;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.model.ContentEntity;
import com.jalnelix.sword.model.TabItem;
import com.jalnelix.sword.ui.view.RouteView;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.ClipboardUtil;
import com.jalnelix.sword.util.DictionaryManager;
import com.jalnelix.sword.util.RouteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户添加的常用文本界面： 包含两级列表 一级目录和二级目录
 */
public class WDIMEUsefulWordView extends LinearLayout implements View.OnClickListener, WDIMEUsefulWordContainerView.Refreshable {

    /**
     * Tap target that opens the phrase edit page; onClick matches it by view id.
     */
    private View addWrap;
    private RecyclerView tabRecyclerView;
    private RecyclerView wordRecyclerView;

    private TabAdapter tabAdapter;
    private WordListAdapter wordAdapter;


    public WDIMEUsefulWordView(Context context) {
        this(context, null);
    }

    public WDIMEUsefulWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEUsefulWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view, then looks up the children, so the ids must exist in
     * that layout; both lists use auto-measuring linear managers, horizontal for tabs and vertical
     * for phrases.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_useful_word, this);
        setOrientation(LinearLayout.VERTICAL);
        addWrap = findViewById(R.id.ime_useful_word_add_wrap);
        tabRecyclerView = (RecyclerView) findViewById(R.id.ime_useful_word_tab_rv);
        wordRecyclerView = (RecyclerView) findViewById(R.id.ime_useful_word_rv);
        addWrap.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        tabRecyclerView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager wordLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        wordLayoutManager.setAutoMeasureEnabled(true);
        wordRecyclerView.setLayoutManager(wordLayoutManager);

        tabAdapter = new TabAdapter();
        tabRecyclerView.setAdapter(tabAdapter);

        wordAdapter = new WordListAdapter();
        wordRecyclerView.setAdapter(wordAdapter);
    }

    /**
     * selectedIndex is kept as is, so after new data the tab at the old index is highlighted and
     * its phrases are shown once it binds.
     */
    public void setData(List<TabItem> data) {
        if (tabAdapter != null) {
            tabAdapter.setTabs(data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ime_useful_word_add_wrap) {
            openEditPage();
        }
    }

    private void openEditPage() {
        RouteHelper.open(getContext(), RouteHelper.buildUrl("setting/useful_word"));
        Analytics.track("edit_useful_word");
    }

    /**
     * Runs from tab binding, so it fires again on every full refresh of the tab list, not just on
     * a user click, and tracks the event each time.
     */
    private void onTabSelected(TabItem item) {
        wordAdapter.setWords(item.getContents());
        Analytics.track("common_words_category_tab");
    }

    /**
     * pos is the zero-based adapter position sent as text, so tapping the third phrase tracks "2".
     */
    private void onWordSelected(int pos, ContentEntity word) {
        ClipboardUtil.copy(getContext(), word.getContent());
        WDIMEService.getInstance().refreshInputView();
        Analytics.track("select_common_words", "index", pos + "");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Dictionary data is taken only when logged in and its count is above zero, and it is cleared
     * right after, so a later reload does not apply the same batch again unless it is refilled;
     * the phrase list is refreshed in both cases.
     */
    @Override
    public void reload() {
        if (wordAdapter != null) {
            if (LoginManager.getInstance().isLoggedIn() && DictionaryManager.getInstance().getCount() > 0) {
                setData(DictionaryManager.getInstance().getWords());
                DictionaryManager.getInstance().clear();
            }
            wordAdapter.notifyDataSetChanged();
        }
    }

    class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

        /**
         * Adapter-owned list; setTabs copies the given elements into it rather than keeping the
         * caller's list, and a null argument makes addAll throw.
         */
        List<TabItem> tabs = new ArrayList<>();
        /**
         * Position of the highlighted tab, starting at the first one.
         */
        private int selectedIndex = 0;

        public void setTabs(List<TabItem> tabs) {
            if (this.tabs != null) {
                this.tabs.clear();
                this.tabs.addAll(tabs);
                notifyDataSetChanged();
            }
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_useful_word_tab_item, parent, false);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            TabItem tabItem = tabs.get(position);
            holder.titleView.setText(tabItem.getTitle());

            // Binding the selected row is the step that fills the phrase list with this tab's
            // contents.
            if (position == selectedIndex) {
                holder.titleView.setSelected(true);
                WDIMEUsefulWordView.this.onTabSelected(tabs.get(position));
            } else {
                holder.titleView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;

            public TabViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_tab_item);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A full refresh rebinds every tab, which clears the old highlight and triggers
                // onTabSelected for the new one.
                selectedIndex = getAdapterPosition();
                notifyDataSetChanged();
            }
        }
    }

    class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordViewHolder> {

        List<ContentEntity> words = new ArrayList<>();

        @Override
        public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_useful_word_list_item, parent, false);
            return new WordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WordViewHolder holder, int position) {
            ContentEntity word = words.get(position);
            holder.titleView.setTitleText(word.getContent());
        }

        @Override
        public int getItemCount() {
            return words.size();
        }

        /**
         * Copies the given phrases into the adapter's own list, so a null argument makes addAll
         * throw.
         */
        public void setWords(List<ContentEntity> words) {
            if (this.words != null) {
                this.words.clear();
                this.words.addAll(words);
                notifyDataSetChanged();
            }
        }

        class WordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            RouteView titleView;

            public WordViewHolder(View itemView) {
                super(itemView);
                titleView = (RouteView) itemView.findViewById(R.id.ime_item_tab_useful_word_title);
                // The listener is set on the title view, not the whole row, so only taps on the
                // title select a phrase.
                titleView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int pos = getAdapterPosition();
                // The position is NO_POSITION while the holder is being removed or before layout,
                // and the guard keeps words.get from receiving -1.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                onWordSelected(pos, words.get(pos));
            }
        }
    }
}
