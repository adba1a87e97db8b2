/*
 * Shows useful-word search results for one keyword. showSearchResult writes a highlighted hint and
 * hands the raw key to UsefulWordLoader, which clears the list it shares with WordListAdapter,
 * starts a refresh and, in requestPage, queries the address API with that key. Returned arrays are
 * turned back into ContentResponse items by parseResponse, while change callbacks route list
 * updates to the RecyclerView through a ListDiffHelper. A status listener drives the empty and
 * error overlays from first-page outcomes. onLoad shows a login prompt when logged out, and
 * tapping a row copies its text to the clipboard before input is restored.
 */
package com.jalnelix.sword.ui.view.usefulword;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.RouteView;
import com.jalnelix.sword.ui.view.WDIMELoginView;
import com.jalnelix.sword.ui.view.base.BaseLayout;
import com.jalnelix.sword.ui.view.search.WDIMESearchErrorView;
import com.jalnelix.sword.util.ClipboardHelper;
import com.jalnelix.sword.util.SpanUtil;
import com.jalnelix.sword.vap.AddressApi;
import com.jalnelix.sword.vap.VapCallback;
import com.jalnelix.sword.vap.request.ReplyContentSearchRequest;
import com.jalnelix.sword.vap.response.CommonReplyResponse;
import com.jalnelix.ui.view.extend.refresh.RefreshListLoader;
import com.jalnelix.ui.view.extend.refresh.RefreshView;
import com.jalnelix.ui.view.list.ListDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索常用语
 *
 */
public class WDIMEUsefulWordSearchView extends BaseLayout {

    private RecyclerView recyclerView;
    private WordListAdapter adapter;
    private UsefulWordLoader loader;
    private RefreshView refreshView;
    private WDIMELoginView loginView;
    private WDIMEUsefulWordSearchEmptyView emptyView;
    private WDIMESearchErrorView errorView;

    private TextView hintView;

    public WDIMEUsefulWordSearchView(Context context) {
        super(context);
    }

    public WDIMEUsefulWordSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEUsefulWordSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * initViews must run first, because initAdapter configures recyclerView and builds the loader,
     * whose constructor captures refreshView, recyclerView and the new adapter's list.
     */
    @Override
    protected void init() {
        super.init();
        initViews();
        initAdapter();
    }

    @Override
    protected void onLoad() {
        // Each load re-reads the login state, so the prompt follows the current login.
        super.onLoad();
        checkLogin();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#FCFCFD"));
        inflate(getContext(), R.layout.view_useful_word_search, this);
        refreshView = (RefreshView) findViewById(R.id.ime_useful_word_search_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ime_useful_word_search_rv);
        loginView = (WDIMELoginView) findViewById(R.id.ime_useful_word_search_login);
        loginView.setBackgroundColor(Color.parseColor("#FCFCFD"));
        loginView.setTextViewText("暂未登录，无法查询常用语");
        emptyView = (WDIMEUsefulWordSearchEmptyView) findViewById(R.id.ime_useful_word_search_empty);
        errorView = (WDIMESearchErrorView) findViewById(R.id.ime_useful_word_search_error);
        hintView = (TextView) findViewById(R.id.ime_search_hint);
        hintView.setSelected(true);
    }

    private void initAdapter() {
        adapter = new WordListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        loader = new UsefulWordLoader();
    }

    private void checkLogin() {
        // 未登录则显示未登录提示
        try {
            boolean isLogin = LoginManager.getInstance().isLogin();
            loginView.setLoginTipVisible(!isLogin);
        } catch (Exception e) {
            // A failing login check counts as logged out, so the prompt is shown rather than left
            // hidden.
            e.printStackTrace();
            loginView.setLoginTipVisible(true);
        }
    }

    /**
     * 搜索
     */
    public void showSearchResult(String key) {
        String keyword = "\"" + key + "\"";
        // The prefix is five characters, so the highlight spans 5 to 5 + keyword.length() and
        // covers the quoted key; for key "ab" the quoted text has length 4 and characters 5 to 9
        // are highlighted.
        SpannableStringBuilder builder = SpanUtil.highlight("常用语搜索" + keyword + "结果如下:", "#FE5A4C", 5, 5 + keyword.length());
        hintView.setText(builder);
        loader.search(key);
    }

    /**
     * 上屏
     */
    private void commitWord(int position, String word) {
        // Committing means copying the word to the clipboard, then asking the service singleton to
        // restore input.
        ClipboardHelper.copyText(getContext(), word);
        WDIMEService.getInstance().restoreInput();
    }

    /**
     * 常用语列表Adapter
     */
    private class WordListAdapter extends RecyclerView.Adapter {

        /**
         * This is the same list instance the loader receives through getWords in its constructor
         * and clears in place during search; replacing it would leave the adapter and the loader
         * on different lists.
         */
        private List<CommonReplyResponse.ContentResponse> words;

        public WordListAdapter() {
            words = new ArrayList<>();
        }

        public List<CommonReplyResponse.ContentResponse> getWords() {
            return words;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((WordViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return words.size();
        }

        public WordViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_useful_word_list_item, null);
            return new WordViewHolder(view);
        }

        public void bindItem(WordViewHolder holder, int position) {
            holder.titleView.setTitleText(words.get(position).text);
        }

        class WordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            RouteView titleView;

            public WordViewHolder(View itemView) {
                super(itemView);
                titleView = (RouteView) itemView.findViewById(R.id.ime_item_tab_useful_word_title);
                titleView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives NO_POSITION when the holder no longer maps to an item,
                // such as during removal or a pending update; such clicks are dropped instead of
                // indexing words with -1.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                commitWord(position, words.get(position).text);
            }
        }

    }

    /**
     * 加载常用语列表
     */
    private class UsefulWordLoader extends RefreshListLoader {

        private AddressApi vapService;
        /**
         * Set by search before the refresh starts, and read by requestPage on every page request.
         */
        private String keyword;

        public UsefulWordLoader() {
            // The base loader receives refreshView and the adapter's own list, so both must exist
            // before this runs; listHelper, a field initializer, is ready once super returns,
            // before the listeners below use it.
            super(refreshView, adapter.getWords(), null);
            vapService = VapClient.getInstance().create(AddressApi.class);
            // Around each list change, the helper snapshots the old contents and then dispatches
            // updates computed against the new ones.
            setListener(new RefreshListLoader.ListChangeListener() {
                @Override
                public void beforeChange(List contentResponses) {
                    listHelper.recordOldData(contentResponses);
                }

                @Override
                public void afterChange(List contentResponses) {
                    listHelper.dispatchUpdates(contentResponses);
                }
            });

            setStatusListener(new RefreshListLoader.StatusListener() {
                // emptyResult says whether page one has nothing to show, and started says page one
                // has failed; the error view appears only when both hold.
                private boolean emptyResult;
                private boolean started;

                @Override
                public void onLoadStart(int pageNum) {
                    // 首次加载
                    if (pageNum == 1) {
                        // A new first-page load hides both overlays, clears started and seeds
                        // emptyResult from whether the loader already holds data.
                        emptyView.setEmptyVisible(false);
                        errorView.setErrorVisible(false);
                        started = false;
                        emptyResult = !UsefulWordLoader.this.hasData();
                    }
                }

                @Override
                public void onCacheLoad(int pageNum, boolean result, boolean loadMore) {
                    if (pageNum == 1) {
                        // A true result marks page one as empty, matching onLoadSuccess, which
                        // shows the empty view for the same flag.
                        emptyResult = result;
                    }

                    if (started && emptyResult) {
                        errorView.setErrorVisible(true);
                    }
                }

                @Override
                public void onLoadSuccess(int pageNum, boolean result, boolean loadMore) {
                    // Only a first page flagged empty shows the empty view; later pages never
                    // change it.
                    if (pageNum == 1 && result) {
                        emptyView.setEmptyVisible(true);
                    }
                }

                @Override
                public void onLoadFail(int pageNum) {
                    if (pageNum == 1) {
                        started = true;
                    }

                    // Example: page 1 starts with no data, so emptyResult is true; when it then
                    // fails, started becomes true and the error view shows. If a cache with rows
                    // had loaded first with result false, emptyResult would be false and the
                    // failure would show nothing.
                    if (started && emptyResult) {
                        errorView.setErrorVisible(true);
                    }
                }

                @Override
                public void onLoadCancel(int pageNum) {

                }
            });
        }

        public void search(String keyword) {
            this.keyword = keyword;
            // The shared list is cleared between recordOldData and dispatchUpdates, so the
            // RecyclerView learns that the previous keyword's rows are gone before the refresh
            // begins.
            listHelper.recordOldData(adapter.getWords());
            adapter.getWords().clear();
            listHelper.dispatchUpdates(adapter.getWords());
            refreshView.startRefresh(true);
        }

        /**
         * areItemsTheSame returns true for every pair, so any old item matches any new one and
         * differences surface through areContentsTheSame.
         */
        private ListDiffHelper<CommonReplyResponse.ContentResponse> listHelper = new ListDiffHelper<CommonReplyResponse.ContentResponse>(recyclerView, adapter) {
            @Override
            protected boolean areContentsTheSame(CommonReplyResponse.ContentResponse oldItem, CommonReplyResponse.ContentResponse newItem) {
                // Two nulls are equal and one null is a difference; otherwise
                // ContentResponse.equals decides.
                if (oldItem == null && newItem == null) {
                    return true;
                } else if (oldItem == null || newItem == null) {
                    return false;
                } else {
                    return oldItem.equals(newItem);
                }
            }

            @Override
            protected boolean areItemsTheSame(CommonReplyResponse.ContentResponse oldItem, CommonReplyResponse.ContentResponse newItem) {
                return true;
            }
        };

        @Override
        protected List<CommonReplyResponse.ContentResponse> parseResponse(String data) {
            List<CommonReplyResponse.ContentResponse> items = null;
            // Null or empty data, or text fastjson cannot parse as an array of ContentResponse,
            // yields null rather than an empty list.
            if (data != null && !data.equals("")) {
                try {
                    items = JSON.parseArray(data, CommonReplyResponse.ContentResponse.class);
                } catch (Exception e) {

                }
            }
            return items;
        }

        @Override
        protected void requestPage(final int page, int pageSize) {
            // The request carries only the keyword, and page is passed back with the delivered
            // data or the failure.
            ReplyContentSearchRequest request = new ReplyContentSearchRequest();
            request.text = keyword;

            vapService.searchReplyContent(request, new VapCallback<JSONArray>() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    // The array is serialized back to a JSON string, the form parseResponse
                    // accepts.
                    UsefulWordLoader.this.deliverData(page, jsonArray.toJSONString(), true);
                }

                @Override
                public void onError(Status status, VapError vapError) {
                    UsefulWordLoader.this.deliverFailure(page);
                }
            });
        }
    }

}
