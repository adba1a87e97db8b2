/*
 * Shows useful-word categories as a horizontal tab strip above a vertical list of the selected
 * category's words, and types a word into the editor when it is tapped. loadUsefulWords reads the
 * category count from DatabaseHolder and the categories from UsefulWordRealmStore, then hands them
 * to TabAdapter. Binding the row at selectedIndex calls onTabSelected, which fills
 * UsefulWordAdapter with that category's items, so the word list follows the selection through
 * binding and not through a direct call. Tapping a word calls onWordClicked, which outputs the
 * word's pinyin text, tells the IME service and logs the position.
 */
package com.jalnelix.sword.keyboard.business.usefulword;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.common.util.reply.model.PinyinGroup;
import com.jalnelix.sword.common.util.reply.model.PinyinIndex;
import com.jalnelix.sword.common.view.RouteView;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;

import io.realm.Sort;
import io.realm.ae;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘中常用语的Tab容器中，常用语的Tab View
 */

public class TabUsefulWordView extends LinearLayout
        implements View.OnClickListener, WDIMEUsefulWordView.Refreshable {

    /**
     * Made visible when the category count is zero or less and hidden once categories exist; only
     * loadUsefulWords changes it.
     */
    private View emptyView;
    private Button addButton;
    private View addWrap;
    private RecyclerView tabRecycler;
    private RecyclerView contentRecycler;

    /**
     * Both adapters are built once in initView; tabAdapter drives wordAdapter by calling
     * onTabSelected while it binds the selected row.
     */
    private TabAdapter tabAdapter;
    private UsefulWordAdapter wordAdapter;

    public TabUsefulWordView(Context context) {
        this(context, null);
    }

    public TabUsefulWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabUsefulWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates into this view itself, so the layout's ids are looked up on this. Auto-measure lets
     * each list size itself to its content, with the tab strip horizontal and the word list
     * vertical.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_tab_useful_word, this);
        setOrientation(VERTICAL);
        addWrap = findViewById(R.id.ime_useful_word_add_wrap);
        tabRecycler = (RecyclerView) findViewById(R.id.ime_useful_word_tab_rv);
        contentRecycler = (RecyclerView) findViewById(R.id.ime_useful_word_rv);
        emptyView = findViewById(R.id.ime_useful_word_empty);
        addButton = (Button) findViewById(R.id.btn_useful_word_add);
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The add button and addWrap open the same category page; only the logged event
                // differs ("add_useful_word" here, "edit_useful_word" in onClick).
                JumpNavigator.openUrl(getContext(), JumpNavigator.buildJumpUrl("keyboard/usefulWord/category"));
                AnalyticsManager.trackClick("add_useful_word");
            }
        });
        addWrap.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        tabRecycler.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        contentRecycler.setLayoutManager(layoutManager);
        tabAdapter = new TabAdapter();
        tabRecycler.setAdapter(tabAdapter);
        wordAdapter = new UsefulWordAdapter();
        contentRecycler.setAdapter(wordAdapter);
    }

    /**
     * With a count of zero, the empty view is shown and the tab list is left as it was. With a
     * count of 3, the empty view is hidden and all tabs are replaced by the stored categories,
     * which rebinds the selected tab and so reloads its words.
     */
    public void loadUsefulWords() {
        long categoryCount = DatabaseHolder.getInstance().countCategories();
        if (categoryCount <= 0L) {//没有分类，展示空view
            emptyView.setVisibility(View.VISIBLE);
        }
        if (categoryCount > 0L && tabAdapter != null) {
            emptyView.setVisibility(View.GONE);
            tabAdapter.setTabs(DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).getCategories());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the addWrap id is handled; any other view using this listener does nothing.
        switch (v.getId()) {
            case R.id.ime_useful_word_add_wrap:
                JumpNavigator.openUrl(getContext(), JumpNavigator.buildJumpUrl("keyboard/usefulWord/category"));
                com.jalnelix.sword.common.util.analytics.AnalyticsManager.trackClick("edit_useful_word");
                break;
        }
    }

    /**
     * Runs each time the selected tab row is bound, including after every notifyDataSetChanged on
     * the tabs. The word list is reloaded from the group's items only when the check on the group
     * passes.
     */
    private void onTabSelected(PinyinGroup group) {
        if (ae.b(group)) {
            wordAdapter.setWords(group.getItems().a("priority", Sort.ASCENDING));
            com.jalnelix.sword.common.util.analytics.AnalyticsManager.trackClick("common_words_tab");
        }
    }

    /**
     * position comes from the word holder's adapter position and is logged as the string value of
     * "index". onTextOutput runs after the text has been written.
     */
    private void onWordClicked(int position, PinyinIndex word) {
        if (ae.b(word)) {
            KeyboardOutput.outputWordText(getContext(), word.getPinyin());
            WDIMEService.getInstance().onTextOutput();
            com.jalnelix.sword.common.util.analytics.AnalyticsManager.trackClickWithParams("useful_word_output", new String[]{"index", position + ""});
        }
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
     * Categories are reloaded only for a logged-in user. The word adapter is told to rebind in
     * either case, so a logged-out refresh just redraws the current words.
     */
    @Override
    public void refresh() {
        if (null == wordAdapter) {
            return;
        }
        if (WDIMELoginManager.isLoggedIn()) {//已经登陆后才需要加载
            loadUsefulWords();
        }
        wordAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps its own list of categories. selectedIndex starts at 0, so after the first load the
     * first tab is selected and its words are shown.
     */
    class TabAdapter extends RecyclerView.Adapter {
        List<PinyinGroup> tabs = new ArrayList<>();

        private int selectedIndex = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTabViewHolder((TabViewHolder) holder, position);
        }

        /**
         * Copies into the adapter's own list instead of keeping the caller's list. The argument
         * must be non-null, because ArrayList.addAll throws on null.
         */
        public void setTabs(List<PinyinGroup> tabs) {
            if (this.tabs == null) {
                return;
            }
            this.tabs.clear();
            this.tabs.addAll(tabs);
            notifyDataSetChanged();
        }

        public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_useful_word_tab_item, parent, false);
            return new TabViewHolder(itemView);
        }

        /**
         * The label is set only when the check on the group passes, but the selection state is set
         * for every row. For example, with selectedIndex 2 only row 2 is marked selected and loads
         * its words.
         */
        public void bindTabViewHolder(TabViewHolder viewHolder, int position) {
            PinyinGroup group = tabs.get(position);
            if (ae.b(group)) {
                viewHolder.label.setText(group.getGroupName());
            }
            if (position == selectedIndex) {
                viewHolder.label.setSelected(true);
                onTabSelected(tabs.get(position));
            } else {
                viewHolder.label.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView label;

            public TabViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.tv_tab_item);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Rebinding every tab moves the selected state and, through binding, reloads the
                // words. If the holder has no position, this is -1, no row matches, and no tab is
                // marked selected.
                selectedIndex = getAdapterPosition();
                notifyDataSetChanged();
            }
        }
    }

    class UsefulWordAdapter extends RecyclerView.Adapter {

        List<PinyinIndex> words = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createWordViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindWordViewHolder((UsefulWordViewHolder) holder, position);
        }

        /**
         * Replaces the whole list and rebinds; resultWords must be non-null for addAll.
         */
        public void setWords(List<PinyinIndex> resultWords) {
            if (words != null) {
                words.clear();
                words.addAll(resultWords);
                notifyDataSetChanged();
            }
        }

        public UsefulWordViewHolder createWordViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_useful_word_list_item, parent, false);
            return new UsefulWordViewHolder(itemView);
        }

        public void bindWordViewHolder(UsefulWordViewHolder viewHolder, int position) {
            PinyinIndex word = words.get(position);
            if (ae.b(word)) {
                viewHolder.titleView.setTitleText(word.getPinyin());
            }
        }

        @Override
        public int getItemCount() {
            return words.size();
        }

        class UsefulWordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RouteView titleView;

            public UsefulWordViewHolder(View itemView) {
                super(itemView);
                titleView = (RouteView) itemView.findViewById(R.id.ime_item_tab_useful_word_title);
                titleView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Ignores taps while the holder has no position (-1) or when the list has shrunk
                // since the row was bound.
                if (position >= 0 && position < words.size()) {
                    onWordClicked(position, words.get(position));
                }
            }
        }
    }

}
