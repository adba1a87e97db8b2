/*
 * Shows the results of an order keyword search in the same horizontal, paged list style as the
 * order tab view. onShow takes a Pair of an all-tabs flag and a keyword. It closes any open
 * detail, puts the keyword in the hint and hands it to SearchListController, which empties the
 * list and reloads. The controller sends each page as a search request with the current keyword
 * and applies the results through a RecyclerDiffHelper, while its page listener toggles the empty
 * and error windows. The header controls reopen the search input on the service's drag layer or
 * just dismiss the layer.
 */
package com.jalnelix.sword.keyboard.business.order.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.OrderSearchRequest;
import com.jalnelix.sword.common.util.vap.response.QuerySellerOrderListResponse;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.order.WDIMEOrderAdapter;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;

import java.util.List;

public class WDIMEOrderSearchView extends OrderSearchLayout {

    private RefreshView refreshView;
    private RecyclerView recyclerView;
    private WDIMEOrderAdapter adapter;
    private SearchListController listController;

    private TextView hintText;
    private boolean allTabs;

    public WDIMEOrderSearchView(Context context) {
        super(context);
    }

    public WDIMEOrderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEOrderSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        // init fills the views that setupList reads, and setupList creates the adapter and
        // controller that setupListeners uses.
        init();
        setupList();
        setupListeners();
    }

    private void init() {
        setBackgroundColor(WDIMELayout.BACKGROUND_COLOR);
        inflate(getContext(), R.layout.view_order_search, this);

        refreshView = (RefreshView) findViewById(R.id.ime_order_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ime_order_rv);
        hintText = (TextView) findViewById(R.id.ime_search_hint);
    }

    private void setupList() {
        refreshView.setTargetPosition(3);
        recyclerView.setItemAnimator(null);
        // The list setup matches the order tab view: no item animator, a horizontal layout and 5
        // dp spacers on each side.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        adapter = new WDIMEOrderAdapter();

        View left = new View(getContext());
        left.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));

        View right = new View(getContext());
        right.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));


        recyclerView.setAdapter(new HeaderFooterAdapter(adapter).addHeaderView(left).addFooterView(right));

        listController = new SearchListController();
    }

    private void setupListeners() {
        findViewById(R.id.ime_search_hint_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回。
                WDIMEService.getInstance().dismissDragLayer(true);
                // Dismisses this view and reopens the search input with the current keyword and
                // allTabs flag, so the user can edit the search.
                WDIMEService.getInstance().addToDragLayer(new WDIMESearchInputView(getContext().getApplicationContext(), allTabs, Integer.valueOf(1), listController.keyword));
            }
        });

        findViewById(R.id.ime_search_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                WDIMEService.getInstance().dismissDragLayer(true);
                // Same as the hint tap, but with a null keyword, so the input opens without the
                // previous search.
                WDIMEService.getInstance().addToDragLayer(new WDIMESearchInputView(getContext().getApplicationContext(), allTabs, Integer.valueOf(1), null));
            }
        });

        findViewById(R.id.ime_search_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                WDIMEService.getInstance().dismissDragLayer(true);
            }
        });

        adapter.setOrderClickListener(new WDIMEOrderAdapter.OrderClickListener() {
            @Override
            public void onOrderClick(QuerySellerOrderListResponse.OrderItem orderItem) {
                if (orderItem != null && orderItem.orderId != null) {
                    // Rows without an order id are ignored, so the detail window never gets a null
                    // id.
                    showOrderDetail(orderItem.orderId, orderItem.status);
                }
            }
        });
    }

    @Override
    protected void onShow(Pair<Boolean, String> state) {
        // Closes any detail window left from an earlier search before the new results load.
        showDetail((String[]) null, 3);

        // state and its first value must be non-null, because first is unboxed to a boolean.
        allTabs = state.first;
        hintText.setText(state.second);

        // Stores the keyword and starts a fresh load. Each onShow therefore reloads, even when the
        // keyword is unchanged.
        listController.applyKeyword(state.second);
    }

    @Override
    protected void onHidden() {

    }

    @Override
    public void onRetry() {
        // Returns the list to its start and reloads with the current keyword.
        listController.setRefreshing(true);
    }

    private void showOrderDetail(String orderId, String status) {
        // The id and status are passed as a two-element array to the detail window at priority 3,
        // the same priority onShow closes.
        showDetail(new String[]{orderId, status}, 3);
    }

    private class SearchListController extends PagedLoader {

        private SwordVapApi api;
        /**
         * Read when each page request is built and when the empty message is shown, so both use
         * the keyword current at that moment.
         */
        private String keyword = null;

        private RecyclerDiffHelper<QuerySellerOrderListResponse.OrderItem> diffHelper;

        public SearchListController() {
            // The loader and the adapter share the adapter's item list, and the diff helper
            // reports each change to the RecyclerView.
            super(refreshView, adapter.getOrderItems(), null);

            api = VapCore.getInstance().createService(SwordVapApi.class);

            diffHelper = new RecyclerDiffHelper<QuerySellerOrderListResponse.OrderItem>(recyclerView, adapter) {
                @Override
                protected boolean areItemsTheSame2(QuerySellerOrderListResponse.OrderItem old, QuerySellerOrderListResponse.OrderItem item) {
                    return sameOrder(old, item);
                }

                @Override
                protected boolean areContentsTheSame2(QuerySellerOrderListResponse.OrderItem old, QuerySellerOrderListResponse.OrderItem item) {
                    return contentsMatch(old, item);
                }

                // A null order id never matches, so rows without an id are always treated as new.
                protected boolean sameOrder(QuerySellerOrderListResponse.OrderItem old, QuerySellerOrderListResponse.OrderItem item) {
                    if (old == null && item == null) {
                        return true;
                    } else if (old == null || item == null) {
                        return false;
                    } else if (old.orderId == null || item.orderId == null) {
                        return false;
                    } else {
                        return old.orderId.equals(item.orderId);
                    }
                }

                // Rows are rebound only when one of the shown fields (image, buyer name, add time,
                // status text or delivery icon status) differs.
                protected boolean contentsMatch(QuerySellerOrderListResponse.OrderItem old, QuerySellerOrderListResponse.OrderItem item) {
                    return old == item || old != null && item != null && TextUtils.equals(old.img, item.img)
                            && TextUtils.equals(old.buyerName, item.buyerName) && TextUtils.equals(old.addTime, item.addTime)
                            && TextUtils.equals(old.statusDesc, item.statusDesc) && old.deliverIconStatus == item.deliverIconStatus;
                }
            };

            setCallback(new ListCallback() {
                @Override
                public void onBeforeUpdate(List items) {
                    diffHelper.addOldItems(items);
                }

                @Override
                public void onAfterUpdate(List items) {
                    diffHelper.applyNewItems(items);
                }
            });

            addListener(new PageListener() {

                private boolean cancelled;
                private boolean pending;

                @Override
                public void onRefreshStart(int page) {
                    if (page == 1) {
                        // Passing null as the keyword dismisses the empty window at priority 1.
                        showEmpty(null, 1);
                        showError(false, 2);

                        cancelled = false;
                        // Without cached data, nothing counts as shown until page 1 arrives with
                        // items.
                        pending = !hasCache();
                    }
                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean endReached) {
                    if (page == 1 && empty) {
                        // With a null keyword, showEmpty dismisses instead, so an empty result for
                        // a null search shows no message.
                        showEmpty(keyword, 1);
                    }
                }

                @Override
                public void onRefreshCancelled(int page) {
                    if (page == 1) {
                        cancelled = true;
                    }
                    // Either this callback or onLoadMoreFinished may run last, so each one tests
                    // both flags before showing the error.
                    if (cancelled && pending) {
                        showError(true, 2);
                    }
                }

                @Override
                public void onLoadMoreStart(int page) {

                }

                @Override
                public void onLoadMoreFinished(int page, boolean empty, boolean endReached) {
                    if (page == 1) {
                        // pending becomes whether page 1 came back empty, so a cancelled refresh
                        // followed by an empty page 1 still shows the error.
                        this.pending = empty;
                    }
                    if (cancelled && this.pending) {
                        showError(true, 2);
                    }
                }
            });

        }

        @Override
        protected List parseItems(String json) {
            // Null, empty or malformed JSON yields null, and parse errors are swallowed.
            List<QuerySellerOrderListResponse.OrderItem> ret = null;
            try {
                if (json != null && !json.equals("")) {
                    ret = JSON.parseArray(json, QuerySellerOrderListResponse.OrderItem.class);
                }
            } catch (Exception e) {
                // ignore;
            }
            return ret;
        }

        public void applyKeyword(String keyword) {
            this.keyword = keyword;

            // The old items are recorded before the shared list is cleared, so every row is
            // dispatched as removed. The keyword is stored first, so the reload's requests carry
            // it.
            diffHelper.addOldItems(adapter.getOrderItems());
            adapter.getOrderItems().clear();
            diffHelper.applyNewItems(adapter.getOrderItems());
            refreshView.handleRelease(true);
        }

        public void setRefreshing(boolean refreshing) {
            if (refreshing) {
                // Scrolls back to the first position, then asks the refresh view to reload.
                diffHelper.scrollToPosition(true, 0, 0);
                refreshView.handleRelease(true);
            } else {
                refreshView.triggerLoad(false);
            }
        }

        @Override
        protected void requestPage(final int requestId, int page) {

            OrderSearchRequest request = new OrderSearchRequest();
            request.keyword = keyword;
            // Loader pages start at 1 and the server's page number starts at 0.
            request.pageNum = page - 1;

            api.searchOrders(request, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject body) {
                    String orderList = null;
                    Boolean hasNext = null;
                    try {
                        // A missing hasNext, or any read error, leaves it false, so the page is
                        // treated as the last one.
                        orderList = body.getString("orderList");
                        hasNext = body.getBoolean("hasNext");
                    } catch (Exception e) {

                    } finally {
                        if (hasNext == null) {
                            hasNext = false;
                        }
                    }

                    // dispatch.
                    applyRefreshResult(requestId, orderList, !hasNext);
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    // A failure with this status code is applied as a finished result with no list
                    // and the end reached, instead of being cancelled.
                    if (status.getCode() == 8000000) {
                        applyRefreshResult(requestId, null, true);
                    } else {
                        // Other failures cancel the refresh without showing a toast, unlike the
                        // tab view.
                        cancelRefresh(requestId);
                    }
                }
            });

        }
    }
}
