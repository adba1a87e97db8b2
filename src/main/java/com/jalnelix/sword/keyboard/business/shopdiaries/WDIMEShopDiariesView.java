/*
 * Shows a shop's diaries as a horizontal, paged list inside a keyboard panel. The inner
 * DiariesRefreshController requests pages of five diaries from a remote API. It writes results
 * into the adapter's own list and reports each change through a RecyclerDiffHelper. Signing in, or
 * clearing data, resets the list and rekeys the page cache by user. Tapping a diary opens the
 * share view with that diary. Page events decide when the empty view and error view appear.
 */
package com.jalnelix.sword.keyboard.business.shopdiaries;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.BadgeManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.ShopDiariesRequest;
import com.jalnelix.sword.common.util.vap.response.ShopDiaryResponse;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop diaries view
 */
public class WDIMEShopDiariesView extends ShopDiariesLayout {

    private RefreshView refreshView;
    private RecyclerView recyclerView;
    private WDIMEShopDiariesAdapter adapter;
    private DiariesRefreshController refreshController;

    public WDIMEShopDiariesView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        // The order matters. bindViews must run before setupRecycler, which uses the inflated
        // views. setupRecycler must run before setupAdapterListener, which needs the adapter it
        // creates.
        super.onInit();
        bindViews();
        setupRecycler();
        setupAdapterListener();
    }

    private void bindViews() {
        inflate(getContext(), R.layout.view_shop_diaries, this);
        refreshView = (RefreshView) findViewById(R.id.ime_diaries_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ime_diaries_rv);
    }

    private void setupRecycler() {
        // The next page loads once the list is within 3 items of its end. refreshController is
        // only created here, so onRetry, onLoginChanged and onClearData need onInit to have run
        // first.
        refreshView.setTargetPosition(3);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new WDIMEShopDiariesAdapter();
        View headerView = new View(getContext());
        // Header and footer are blank spacers 5 density units wide. For example, density 2.0 gives
        // 10 px, with any fraction truncated by the int cast.
        headerView.setLayoutParams(new ViewGroup.LayoutParams((int) (getContext().getResources().getDisplayMetrics().density * 5f), ViewGroup.LayoutParams.MATCH_PARENT));
        View footerView = new View(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams((int) (getContext().getResources().getDisplayMetrics().density * 5f), ViewGroup.LayoutParams.MATCH_PARENT));
        HeaderFooterAdapter wrapAdapter = new HeaderFooterAdapter(adapter)
                .addHeaderView(headerView)
                .addFooterView(footerView);
        recyclerView.setAdapter(wrapAdapter);
        refreshController = new DiariesRefreshController();
    }

    private void setupAdapterListener() {
        // Both callbacks do the same thing: open the share view for the tapped diary and log the
        // same click.
        adapter.setListener(new WDIMEShopDiariesAdapter.DiaryClickListener() {
            @Override
            public void onDiaryShare(ShopDiaryResponse diary) {
                showShareView(diary, 3);
                AnalyticsManager.trackClick("click_diary");
            }

            @Override
            public void onDiaryClick(ShopDiaryResponse diary) {
                showShareView(diary, 3);
                AnalyticsManager.trackClick("click_diary");
            }
        });
    }

    @Override
    public void onRetry() {
        // A retry scrolls back to the first item and then asks the refresh view to reload.
        refreshController.setRefreshing(true);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Any share view still showing is closed first.
        showShareView(null, 3);
        if (WDIMELoginManager.isLoggedIn() && BadgeManager.hasBadge(getContext(), 13)) {
            // A reset and reload is forced only when the user is signed in and badge 13 is set.
            // This goes through the full login path, including its super call.
            onLoginChanged(true);
        }
    }

    @Override
    protected void onLoginChanged(boolean login) {
        super.onLoginChanged(login);
        showShareView(null, 3);
        // The login view appears when signed out and is hidden on sign-in.
        showLoginView(!login, 4);
        if (login) {
            refreshController.resetList();
            // The badge is cleared only on a reset refresh, so the next onShow will not force one
            // again.
            BadgeManager.removeBadge(getContext().getApplicationContext(), 13);
        }
    }

    @Override
    protected void onClearData() {
        super.onClearData();
        // Unlike onLoginChanged, this reset happens regardless of sign-in state.
        refreshController.resetList();
    }

    private class DiariesRefreshController extends PagedLoader {

        private SwordVapApi vapService;
        private RecyclerDiffHelper<ShopDiaryResponse> diffHelper;

        public DiariesRefreshController() {
            // The loader gets the adapter's own list, so pages it loads are the items the adapter
            // shows.
            super(refreshView, adapter.getDiaries(), null);
            this.vapService = VapCore.getInstance().createService(SwordVapApi.class);
            diffHelper = new RecyclerDiffHelper<ShopDiaryResponse>(recyclerView, adapter) {
                @Override
                protected boolean areItemsTheSame2(ShopDiaryResponse oldItem, ShopDiaryResponse newItem) {
                    // Two nulls count as the same item. An item whose diaryId is null never
                    // matches anything, not even an item that also has a null id.
                    return oldItem == null && newItem == null ||
                            oldItem != null && newItem != null
                                    && oldItem.diaryId != null && newItem.diaryId != null
                                    && oldItem.diaryId.equals(newItem.diaryId);
                }

                @Override
                protected boolean areContentsTheSame2(ShopDiaryResponse oldItem, ShopDiaryResponse newItem) {
                    // Every matched item counts as unchanged, so a refresh does not rebind rows
                    // whose id stays.
                    return true;
                }
            };
            // Each list update is bracketed. The old items are captured before the loader changes
            // the list, and the diff is applied after.
            setCallback(new PagedLoader.ListCallback() {
                @Override
                public void onBeforeUpdate(List oldList) {
                    diffHelper.addOldItems(oldList);
                }

                @Override
                public void onAfterUpdate(List newList) {
                    diffHelper.applyNewItems(newList);
                }
            });
            addListener(new PagedLoader.PageListener() {
                // The error view needs both flags. cancelled is set when page 1 is cancelled.
                // emptyCache is true when there is nothing cached to show instead.
                private boolean cancelled;
                private boolean emptyCache;

                @Override
                public void onRefreshStart(int page) {
                    // Page 1 is the only page that resets the empty and error views and the
                    // tracking flags.
                    if (page == 1) {
                        showEmptyView(false, 1);
                        showErrorView(false, 2);
                        cancelled = false;
                        // emptyCache starts as true when no cache exists at the start of a page-1
                        // refresh.
                        emptyCache = !hasCache();
                    }
                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean endReached) {
                    if (page == 1) {
                        if (empty) {
                            showEmptyView(true, 1);
                        }
                    }
                }

                @Override
                public void onRefreshCancelled(int page) {
                    // Cancellations while signed out never show the error view.
                    if (WDIMELoginManager.isLoggedIn()) {
                        if (page == 1) {
                            cancelled = true;
                        }
                        // Example: page 1 is cancelled with no cache, which shows the error view.
                        // A later cancel of page 2 shows it again, because cancelled stays true
                        // until the next page-1 start.
                        if (cancelled && emptyCache) {
                            showErrorView(true, 2);
                        }
                    }
                }

                @Override
                public void onLoadMoreStart(int page) {

                }

                @Override
                public void onLoadMoreFinished(int page, boolean empty, boolean endReached) {
                    if (page == 1) {
                        // For page 1, a cached page sets emptyCache from whether it was empty,
                        // which can re-enable the error view if a cancel already happened.
                        emptyCache = empty;
                    }
                    if (cancelled && emptyCache) {
                        showErrorView(true, 2);
                    }
                }
            });
        }

        public void resetList() {
            // Each user gets their own cache key, the prefix followed by the user id. One account
            // therefore never reads another's cached pages.
            setCacheKey("IME_SHOP_DIARIES " + getUserId());
            // Capturing, clearing and diffing notifies the adapter that every row was removed
            // before the new load begins.
            diffHelper.addOldItems(adapter.getDiaries());
            adapter.getDiaries().clear();
            diffHelper.applyNewItems(adapter.getDiaries());
            refreshView.handleRelease(false);
        }

        public void setRefreshing(boolean refreshing) {
            if (refreshing) {
                diffHelper.scrollToPosition(true, 0, 0);
                refreshView.handleRelease(true);
            } else {
                refreshView.triggerLoad(false);
            }
        }

        @Override
        protected List<ShopDiaryResponse> parseItems(String json) {
            List<ShopDiaryResponse> list = new ArrayList<>();
            // Null or empty input, or JSON that fails to parse, leaves the empty list as the
            // result.
            if (json != null && !json.equals("")) {
                try {
                    list = JSON.parseArray(json, ShopDiaryResponse.class);
                } catch (Exception e) {
                }
            }
            return list;
        }

        @Override
        protected void requestPage(final int requestId, final int page) {
            ShopDiariesRequest request = new ShopDiariesRequest();
            request.page = page;
            // Each request asks for the page number chosen by the loader, 5 items per page, for
            // the signed-in seller.
            request.limit = 5;
            request.sellerId = WDIMELoginManager.getSellerId();
            vapService.getShopDiaries(request, new VapCallback<JSONArray>() {
                @Override
                public void onSuccess(JSONArray json) {
                    String jsonString = null;
                    try {
                        // If serialization fails, jsonString stays null and parseItems turns it
                        // into an empty list. The empty flag still comes from the array itself.
                        jsonString = json.toJSONString();
                    } catch (Exception e) {
                    }
                    // The raw string and the array's emptiness go back to the loader together with
                    // the same requestId that started this request.
                    applyRefreshResult(requestId, jsonString, json.isEmpty());
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    // The toast appears only when cancelRefresh returns true and the status is
                    // absent or its code is not 2.
                    if (cancelRefresh(requestId) && (status == null || status.getCode() != 2)) {
                        CustomToast.show(getContext(), "网络开小差");
                    }
                }
            });
        }
    }
}
