/*
 * Shows a horizontal, paged list of goods search results for one keyword, along with a hint bar
 * that reopens the search input. onShow receives the tab flag and the keyword, clears the list and
 * starts a reload through GoodsListLoader. The loader requests pages from the search service and
 * parses each JSON "data" array into items. It updates the adapter through a diff helper and
 * switches the empty and error overlays depending on how page 1 ends. Tapping an item's link types
 * its text through the keyboard, and tapping the item opens the detail overlay.
 */
package com.jalnelix.sword.keyboard.business.goods.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.SearchItemRequest;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.goods.WDIMEGoodsAdapter;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.util.ItemTracker;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;

import java.util.List;

public class WDIMEGoodsSearchView extends GoodsSearchLayout {
    /**
     * Taken from the Pair in onShow and passed on to the search input view when the user reopens
     * it.
     */
    private boolean allTabs;

    private TextView searchHint;

    private RefreshView refreshView;
    private RecyclerView goodsList;

    private WDIMEGoodsAdapter goodsAdapter;
    private GoodsListLoader listLoader;

    public WDIMEGoodsSearchView(Context context) {
        super(context);
    }

    public WDIMEGoodsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEGoodsSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        // The order matters: setupRecyclerView needs the views found in init, and
        // bindClickListeners needs goodsAdapter and listLoader from setupRecyclerView.
        init();
        setupRecyclerView();
        bindClickListeners();
    }

    private void init() {
        setBackgroundColor(WDIMELayout.BACKGROUND_COLOR);

        inflate(getContext(), R.layout.view_goods_search, this);

        refreshView = (RefreshView) findViewById(R.id.ime_goods_refresh);
        goodsList = (RecyclerView) findViewById(R.id.ime_goods_rv);
        searchHint = (TextView) findViewById(R.id.ime_search_hint);
    }

    private void setupRecyclerView() {
        // Loading the next page starts when the list is scrolled to within 3 items of its end.
        refreshView.setTargetPosition(3);

        goodsList.setItemAnimator(null);
        goodsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        goodsAdapter = new WDIMEGoodsAdapter();
        View headerView = new View(getContext());
        float d = getContext().getResources().getDisplayMetrics().density;
        // Spacers 5dp wide at the start and end of the horizontal list; at density 2.0 each is
        // (int)(5 * 2.0) = 10 px.
        headerView.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * d), ViewGroup.LayoutParams.MATCH_PARENT));
        View footerView = new View(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * d), ViewGroup.LayoutParams.MATCH_PARENT));
        goodsList.setAdapter(new HeaderFooterAdapter(goodsAdapter)
                .addHeaderView(headerView)
                .addFooterView(footerView));

        // Built last because its field initializers and constructor read goodsList, goodsAdapter
        // and refreshView.
        listLoader = new GoodsListLoader();
    }

    private void bindClickListeners() {
        findViewById(R.id.ime_search_hint_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEService.getInstance().dismissDragLayer(true);
                WDIMEService.getInstance().addToDragLayer(new WDIMESearchInputView(getContext().getApplicationContext(), allTabs, 0, listLoader.keyword));
            }
        });
        findViewById(R.id.ime_search_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEService.getInstance().dismissDragLayer(true);
                // Same as the hint tap, but opens the input with no keyword.
                WDIMEService.getInstance().addToDragLayer(new WDIMESearchInputView(getContext().getApplicationContext(), allTabs, 0, null));
            }
        });
        findViewById(R.id.ime_search_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEService.getInstance().dismissDragLayer(true);
            }
        });
        goodsAdapter.setListener(new WDIMEGoodsAdapter.GoodsActionListener() {
            @Override
            public void onLinkClick(final SearchItemResponse.SearchItem item) {
                copyGoodsInfo(item);
            }

            @Override
            public void onItemClick(final SearchItemResponse.SearchItem item) {
                previewGoods(item);
            }
        });
    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void onShow(Pair<Boolean, String> data) {
        // Any detail overlay left from an earlier search is closed before the new keyword loads.
        showGoodsDetail(null, 3);
        // data.second serves both as the visible hint and as the search keyword.
        allTabs = data.first;
        searchHint.setText(data.second);
        listLoader.setKeyword(data.second);
    }

    private class GoodsListLoader extends PagedLoader {
        private SwordVapApi vapService = VapCore.getInstance().createService(SwordVapApi.class);
        /**
         * Sent as the request keyword and quoted in the empty-state message; setKeyword updates
         * it.
         */
        private String keyword = null;
        /**
         * Items count as the same entry when both have equal non-null itemIds; a null itemId on
         * either side never matches. Contents are compared with equals.
         */
        private RecyclerDiffHelper<SearchItemResponse.SearchItem> diffHelper = new RecyclerDiffHelper(goodsList, goodsAdapter) {
            @Override
            protected boolean areContentsTheSame2(Object oldItem, Object newItem) {
                return sameContent((SearchItemResponse.SearchItem) oldItem, (SearchItemResponse.SearchItem) newItem);
            }

            @Override
            protected boolean areItemsTheSame2(Object oldItem, Object newItem) {
                return sameId((SearchItemResponse.SearchItem) oldItem, (SearchItemResponse.SearchItem) newItem);
            }

            protected boolean sameId(SearchItemResponse.SearchItem oldItem, SearchItemResponse.SearchItem newItem) {
                if (oldItem == null && newItem == null) {
                    return true;
                }
                if (oldItem == null || newItem == null) {
                    return false;
                }
                if (oldItem.itemId == null || newItem.itemId == null) {
                    return false;
                }
                return oldItem.itemId.equals(newItem.itemId);
            }

            protected boolean sameContent(SearchItemResponse.SearchItem oldItem, SearchItemResponse.SearchItem newItem) {
                if (oldItem == null && newItem == null) {
                    return true;
                }
                if (oldItem == null || newItem == null) {
                    return false;
                }
                return oldItem.equals(newItem);
            }
        };


        {
            // The loader's list is the adapter's own item list, so the diff helper snapshots it
            // before each update and diffs it afterwards.
            setCallback(new ListCallback() {
                @Override
                public void onBeforeUpdate(List list) {
                    diffHelper.addOldItems(list);
                }

                @Override
                public void onAfterUpdate(List list) {
                    diffHelper.applyNewItems(list);
                }
            });
            addListener(new PageListener() {
                // These flags are reset per page-1 round: cancelled records that the page-1
                // request failed, and errorAllowed says whether that failure may show the error
                // view.
                private boolean cancelled, errorAllowed;

                @Override
                public void onRefreshStart(int page) {
                    if (page == 1) {
                        showEmptyState(null, 1);//clear previous state
                        showErrorState(false, 2);
                        cancelled = false;
                        // With cached data on screen, a failed refresh does not show the error
                        // view at first.
                        errorAllowed = !hasCache();
                    }
                }

                @Override
                public void onLoadMoreStart(int page) {

                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean endReached) {
                    if (page == 1 && empty) {
                        // Only an empty first page shows the empty view; an empty later page does
                        // not.
                        showEmptyState(keyword, 1);//专门用来响应一个空状态！
                    }
                }

                @Override
                public void onRefreshCancelled(int page) {
                    if (page == 1) {
                        cancelled = true;
                    }
                    // Example with no cache: errorAllowed is true, the page-1 request fails,
                    // cancelled becomes true, and the error view appears.
                    if (cancelled && errorAllowed) {
                        showErrorState(true, 2);
                    }
                }

                @Override
                public void onLoadMoreFinished(int page, boolean empty, boolean endReached) {
                    if (page == 1) {
                        // A cached page 1 with items turns the error view off for this round.
                        errorAllowed = empty;
                    }
                    // Example with a cache: the refresh fails first, and then a cached page 1
                    // arrives with no items. errorAllowed turns true while cancelled is still
                    // true, so the error view appears then.
                    if (cancelled && errorAllowed) {
                        showErrorState(true, 2);
                    }
                }
            });
        }

        public GoodsListLoader() {
            // Page items go straight into the adapter's list.
            super(refreshView, goodsAdapter.getItems(), null);
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
            // The old items are snapshotted, the list is emptied, and the diff is applied, so the
            // list view clears before any new page arrives.
            diffHelper.addOldItems(goodsAdapter.getItems());
            goodsAdapter.getItems().clear();
            diffHelper.applyNewItems(goodsAdapter.getItems());
            refreshView.handleRelease(true);
        }

        public void setRefreshing(boolean refreshing) {
            if (refreshing) {
                // A retry scrolls back to the start of the list before starting the refresh again.
                diffHelper.scrollToPosition(true, 0, 0);
                refreshView.handleRelease(true);
            } else {
                refreshView.triggerLoad(false);
            }
        }

        @Override
        protected void requestPage(final int requestId, int page) {
            SearchItemRequest request = new SearchItemRequest();
            request.keyword = keyword;
            request.page = page;
            vapService.searchItems(request, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    String data = null;
                    Boolean end = null;
                    try {
                        // If reading the fields throws, end becomes true; data keeps whatever was
                        // read before the failure.
                        data = result.getString("data");
                        end = result.getBoolean("end");
                    } catch (Exception e) {
                        end = true;
                    }
                    // a missing "end" flag means there are no more pages
                    if (end == null) {
                        end = true;
                    }

                    applyRefreshResult(requestId, data, end);
                }

                @Override
                public void onFailure(Status status, VapError error) {
                    // A failed request ends this request's round through cancelRefresh instead of
                    // delivering data.
                    cancelRefresh(requestId);
                }
            });

            // Logged when the request is sent, not when it completes; page 1 counts as a refresh.
            AnalyticsManager.trackClick(page == 1 ? "goodslist_refresh" : "goodslist_load_more");
        }

        @Override
        protected List parseItems(String json) {
            try {
                // A null or empty string, or JSON that does not parse as SearchItem objects, gives
                // null instead of an empty list.
                return (json != null && !json.equals("")) ? JSON.parseArray(json, SearchItemResponse.SearchItem.class) : null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public void onRetry() {
        listLoader.setRefreshing(true);
    }

    private void copyGoodsInfo(SearchItemResponse.SearchItem model) {
        String goodsInfo;
        int shareInfoType = ImeUserConfig.getShopInfoContent(getContext());
        // The user setting picks the text: 0 gives "name:url", 1 the name only, 2 the URL only,
        // and any other value falls back to "name:url".
        if (shareInfoType == 0) {
            goodsInfo = String.format("%s:%s", model.itemName, model.itemUrl);
        } else if (shareInfoType == 1) {
            goodsInfo = model.itemName;
        } else if (shareInfoType == 2) {
            goodsInfo = model.itemUrl;
        } else {
            goodsInfo = String.format("%s:%s", model.itemName, model.itemUrl);//默认
        }
        KeyboardOutput.outputShopText(getContext(),goodsInfo);
        // After the text is output, the service is told its state changed.
        WDIMEService.getInstance().onStateChanged();

        // Searches from the end for the same object (reference equality) to find its index in the
        // adapter list. If it is found, the item and the index are logged; if not, nothing is
        // logged.
        for (int i = goodsAdapter.getItems().size() - 1; i >= 0; i--) {
            if (model == goodsAdapter.getItems().get(i)) {
                ItemTracker.trackItem(model.itemId, 1);
                AnalyticsManager.trackClickWithParams("select_goods", new String[]{"index", "" + i});
                break;
            }
        }
    }

    private void previewGoods(final SearchItemResponse.SearchItem model) {
        if (isShown()) {
            // Hiding then showing lays this window out and draws it again before the detail overlay
            // opens.
            setVisibility(INVISIBLE);//force hidden
            setVisibility(VISIBLE);//force show
        }

        showGoodsDetail(model, 3);
        AnalyticsManager.trackClick("goods_preview");
    }
}
