/*
 * Searches saved reply content for a keyword and lists the results. onShow passes its argument to
 * setKeyword, which colours the hint text and has the loader clear the list and start a refresh.
 * The loader is a PagedLoader. It sends the keyword through SwordVapApi, parses the JSON array
 * reply into ContentResponse items in the adapter's own list, and has RecyclerDiffHelper diff the
 * list before and after each update. A page listener decides when the empty and error overlays
 * appear. Tapping a row outputs its text through KeyboardOutput. onRetry runs the last search
 * again.
 */
package com.jalnelix.sword.keyboard.business.usefulword.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.ReplyContentSearchRequest;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;
import com.jalnelix.sword.common.view.RouteView;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 高频语搜索列表页
 */

public class WDIMEUsefulWordSearchView extends UsefulWordSearchLayout{

    private RecyclerView recyclerView;
    private TextView hintView;
    private SearchResultAdapter adapter;
    private RefreshView refreshView;
    private SearchResultLoader loader;
    /**
     * Last keyword passed to setKeyword, kept so that onRetry can repeat the search.
     */
    private String keyword;

    public WDIMEUsefulWordSearchView(Context context) {
        super(context);
    }

    public WDIMEUsefulWordSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEUsefulWordSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        // setKeyword later dereferences hintView and loader, so init must run before the first
        // onShow.
        init();
    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void onShow(String args) {
        setKeyword(args);
    }

    private void init() {
        setBackgroundColor(WDIMELayout.BACKGROUND_COLOR);
        inflate(getContext(), R.layout.view_useful_word_search, this);
        refreshView = (RefreshView) findViewById(R.id.ime_useful_word_search_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ime_useful_word_search_rv);
        hintView = (TextView) findViewById(R.id.ime_search_hint);
        hintView.setSelected(true);
        adapter = new SearchResultAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The loader comes last because its constructor and its listHelper field read refreshView,
        // recyclerView and adapter; creating it earlier would capture nulls.
        loader = new SearchResultLoader();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // The keyword is wrapped in quotes; a null keyword becomes the text null through string
        // concatenation.
        String colorReq = '\"' + this.keyword + '\"';
        // The five-character prefix puts the quoted keyword at index 5, so the coloured range
        // covers exactly that keyword. For keyword "hi", colorReq is four characters, so
        // characters 5 to 9 are coloured.
        CharSequence hint = AndroidUtils.buildColoredText("常用语搜索" + colorReq + "结果如下:", "#FE5A4C", 5, 5 + colorReq.length());
        hintView.setText(hint);
        loader.search(this.keyword);
    }

    private class SearchResultAdapter extends RecyclerView.Adapter{

        /**
         * The loader receives this same list instance and writes results straight into it, so the
         * list must be mutated in place and never replaced.
         */
        private List<CommonReplyResponse.ContentResponse> items = new ArrayList<>();

        public List<CommonReplyResponse.ContentResponse> getItems() {
            return items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ResultViewHolder) holder,position);
        }

        public ResultViewHolder createHolder(ViewGroup parent, int viewType) {
            // With a null parent, the layout_ attributes on the item layout's root are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_useful_word_list_item, null);
            return new ResultViewHolder(view);
        }

        public void bindHolder(ResultViewHolder holder, int position){
            holder.titleView.setTitleText(items.get(position).text);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            RouteView titleView;

            public ResultViewHolder(View itemView) {
                super(itemView);
                titleView = (RouteView) itemView.findViewById(R.id.ime_item_tab_useful_word_title);
                titleView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be NO_POSITION while the list is changing; the tap is
                // ignored then.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                copyWordAndHide(position, items.get(position).text);
            }
        }
    }

    /**
     * Fetches the results for the current keyword and reports refresh progress to the page
     * listener, which drives the overlays.
     */
    private class SearchResultLoader extends PagedLoader {
        private SwordVapApi vapClient;
        private String keyword;
        /**
         * areItemsTheSame2 returns true for every pair, so a row is matched by position and a
         * change shows up only as different contents.
         */
        private RecyclerDiffHelper<CommonReplyResponse.ContentResponse> listHelper = new RecyclerDiffHelper<CommonReplyResponse.ContentResponse>(recyclerView, adapter) {
            @Override
            protected boolean areContentsTheSame2(CommonReplyResponse.ContentResponse oldItem, CommonReplyResponse.ContentResponse newItem) {
                // Two nulls count as the same and a single null does not; otherwise equals
                // decides.
                return oldItem == null && newItem == null
                        ? true : ((oldItem != null && newItem != null) ? oldItem.equals(newItem) : false) ;
            }

            @Override
            protected boolean areItemsTheSame2(CommonReplyResponse.ContentResponse oldItem, CommonReplyResponse.ContentResponse newItem) {
                return true;
            }
        };

        public SearchResultLoader() {
            // The loader fills the adapter's list directly instead of keeping its own copy.
            super(refreshView, adapter.getItems(), null);
            vapClient = VapCore.getInstance().createService(SwordVapApi.class);
            // The helper snapshots the list before the loader changes it, then diffs against the
            // new contents, so the RecyclerView gets granular updates.
            setCallback(new PagedLoader.ListCallback() {
                @Override
                public void onBeforeUpdate(List items) {
                    listHelper.addOldItems(items);
                }

                @Override
                public void onAfterUpdate(List items) {
                    listHelper.applyNewItems(items);
                }
            });
            // cancelled records whether the first-page refresh failed, and pending whether nothing
            // is on screen to fall back on. The error overlay appears only when both are true. For
            // example, with no cache a failed first search sets pending and then cancelled, so the
            // error shows. With a cache, pending stays false and no error shows.
            addListener(new PagedLoader.PageListener() {
                private boolean cancelled, pending;

                @Override
                public void onRefreshStart(int page) {
                    // A new first-page refresh hides both overlays and resets the flags, so a
                    // retry starts from a clean state.
                    if (page == 1) {
                        showErrorView(false,2);
                        showEmptyView(false, 1);
                        cancelled = false;
                        pending = !hasCache();
                    }
                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean noMore) {
                    // The empty overlay appears only when the first page came back with no items.
                    if (page == 1 && empty) {
                        showEmptyView(true,1);
                    }
                }


                @Override
                public void onRefreshCancelled(int page) {
                    if (page == 1) {
                        cancelled = true;
                    }
                    if (cancelled && pending) {
                        showErrorView(true,2);
                    }
                }

                @Override
                public void onLoadMoreStart(int page) {
                }

                @Override
                public void onLoadMoreFinished(int page, boolean empty, boolean noMore) {
                    // A first page that loaded with items clears pending, which suppresses the
                    // error overlay.
                    if (page == 1) {
                        pending = empty;
                    }
                    if (cancelled && pending) {
                        showErrorView(true,2);
                    }
                }
            });
        }

        /**
         * The old list is snapshotted, then cleared and diffed, so the previous results leave the
         * screen right away. The refresh is then triggered through refreshView.
         */
        public void search(String keyword) {
            this.keyword = keyword;
            listHelper.addOldItems(WDIMEUsefulWordSearchView.this.adapter.getItems());
            WDIMEUsefulWordSearchView.this.adapter.getItems().clear();
            listHelper.applyNewItems(WDIMEUsefulWordSearchView.this.adapter.getItems());
            refreshView.handleRelease(true);
        }

        @Override
        protected List parseItems(String result) {
            // A null or empty reply, or a parse exception, which is caught and dropped, leaves the
            // result null.
            List items = null;
            try {
                if (result != null && !result.equals("")) {
                    items = JSON.parseArray(result, CommonReplyResponse.ContentResponse.class);
                }
            } catch (Exception e) {

            }
            return items;
        }

        @Override
        protected void requestPage(final int requestId, int page) {
            ReplyContentSearchRequest request = new ReplyContentSearchRequest();
            request.text = keyword;
            vapClient.searchReplyContents(request, new VapCallback<JSONArray>() {
                @Override
                public void onSuccess(JSONArray array) {
                    // The JSONArray is turned back into a string because parseItems takes the raw
                    // JSON text.
                    applyRefreshResult(requestId, array.toJSONString(), true);
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    // Any failure cancels the refresh, which feeds the error-view logic in the
                    // page listener.
                    cancelRefresh(requestId);
                }
            });
        }
    }

    private void copyWordAndHide(int position , String word){
        // The tapped text goes to the keyboard output, then the service is told that its state has
        // changed.
        KeyboardOutput.outputWordText(getContext(), word);
        WDIMEService.getInstance().onStateChanged();
    }

    @Override
    public void onRetry() {
       // A null or empty keyword means no search has run yet, so a retry does nothing.
       if(!TextUtils.isEmpty(keyword)){
           setKeyword(keyword);
       }
    }
}
