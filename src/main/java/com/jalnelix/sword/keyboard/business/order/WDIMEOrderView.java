/*
 * Shows a horizontally scrolling list of seller orders, split over four tabs and loaded page by
 * page from a remote order-list query. OrderListController, a PagedLoader, holds the current order
 * type and builds each request from it. It feeds the parsed result into the adapter's own item
 * list, while a RecyclerDiffHelper snapshots that list before and after each change so only
 * changed rows are rebound. Tab choice, sign-in, data clearing and retry all go through the
 * controller, which empties the list and asks the RefreshView to reload. A page listener toggles
 * the empty and error windows by priority, and a scroll listener shows a guide once the user
 * scrolls far without having used order search.
 */
package com.jalnelix.sword.keyboard.business.order;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.QuerySellerOrderListRequest;
import com.jalnelix.sword.common.util.vap.response.QuerySellerOrderListResponse;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.GuidePreferences;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;

import java.util.List;

public class WDIMEOrderView extends OrderLayout {

    private RefreshView refreshView;
    private RecyclerView recyclerView;
    private WDIMEOrderAdapter adapter;
    private OrderListController controller;

    /**
     * Net horizontal scroll in pixels, counted until the guide threshold is reached. The threshold
     * is screenPages screen widths: on a 1080-pixel-wide screen that is 5 × 1080 = 5400 pixels.
     * reachedThreshold stops the counting after the guide has been shown once.
     */
    private int scrollOffset = 0;
    private int screenPages = 5;
    private boolean reachedThreshold = false;

    public WDIMEOrderView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        // Order matters here: bindViews fills refreshView and recyclerView, which setupList reads.
        // setupList creates the adapter and controller, which setupListeners then uses.
        super.onInit();

        bindViews();
        setupList();
        setupListeners();
    }

    private void bindViews() {
        // Inflating with this as the root attaches the layout, so the findViewById calls below
        // search inside it.
        inflate(getContext(), R.layout.view_order, this);

        refreshView = (RefreshView) findViewById(R.id.ime_order_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ime_order_rv);
    }

    private void setupList() {

        refreshView.setTargetPosition(3);
        // With no item animator, diff-driven updates are applied without RecyclerView's default
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));


        adapter = new WDIMEOrderAdapter();

        View left = new View(getContext());
        // Five density-independent pixels of spacing, truncated to whole pixels: at density 3.0
        // this is 15 px. The header and footer spacers pad the first and last rows.
        left.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));

        View right = new View(getContext());
        right.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));


        // The wrapper adds the spacers, while the controller and diff helper work on the inner
        // adapter and its item list.
        recyclerView.setAdapter(new HeaderFooterAdapter(adapter).addHeaderView(left).addFooterView(right));

        // Must come after the adapter, the RecyclerView and the RefreshView exist, because the
        // controller's constructor reads all three.
        controller = new OrderListController();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Counting stops for good once the guide has shown or once search has been marked
                // used. A leftward scroll has a negative dx and lowers the offset.
                if (!reachedThreshold && !GuidePreferences.isOrdersSearchUsed(getContext())) {
                    scrollOffset += dx;
                    if (scrollOffset >= screenPages * getContext().getResources().getDisplayMetrics().widthPixels) {
                        showGuide(true, 5);
                        reachedThreshold = true;
                    }
                }
            }
        });
    }

    private void setupListeners() {

        // 选择不同的 tab
        ((RadioGroup) findViewById(R.id.ime_order_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A non-null tag marks the check made by reset(), so that programmatic change
                // neither switches tabs nor logs an analytics click.
                if (group.getTag() != null) {
                    return;
                }
                // Each radio id maps to a tab index that switchTab turns into an order type. Any
                // other id does nothing.
                switch (checkedId) {
                    case R.id.ime_order_tab_shiped:
                        selectTab(0);
                        AnalyticsManager.trackClickWithParams("order_tab", new String[]{"name", "已发货"});
                        break;
                    case R.id.ime_order_tab_unpay:
                        selectTab(1);
                        AnalyticsManager.trackClickWithParams("order_tab", new String[]{"name", "待付款"});
                        break;
                    case R.id.ime_order_tab_unship:
                        selectTab(2);
                        AnalyticsManager.trackClickWithParams("order_tab", new String[]{"name", "待发货"});
                        break;
                    case R.id.ime_order_tab_refunding:
                        selectTab(3);
                        AnalyticsManager.trackClickWithParams("order_tab", new String[]{"name", "退款中"});
                        break;
                    default:
                        break;
                }
            }
        });

        // 点击某个条目
        adapter.setOrderClickListener(new WDIMEOrderAdapter.OrderClickListener() {
            @Override
            public void onOrderClick(QuerySellerOrderListResponse.OrderItem orderItem) {
                // Rows without an order id are ignored, so the detail window always gets a
                // non-null id. The status may still be null.
                if (orderItem != null && orderItem.orderId != null) {
                    showOrderDetail(orderItem.orderId, orderItem.status);
                }
            }
        });

        // 点击搜索按钮
        findViewById(R.id.ime_order_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marking search as used stops the scroll guide from counting in later scrolls.
                GuidePreferences.markOrdersSearchUsed(getContext());
                // Passes false and null in the positions where the search view passes its allTabs
                // flag and its current keyword.
                WDIMEService.getInstance().addToDragLayer(new WDIMESearchInputView(getContext().getApplicationContext(), false, Integer.valueOf(1), null));
                AnalyticsManager.trackClick("order_search");
            }
        });
    }

    @Override
    protected void onLoginChanged(boolean login) {
        super.onLoginChanged(login);

        // Any change of the signed-in user closes an open order detail at priority 3.
        showOrderDetail((String[]) null, 3);
        // The login window shows only while signed out.
        showLogin(!login, 4);

        // A sign-in starts from the first tab with an empty list.
        if (login) {
            controller.reset();
        }
    }

    @Override
    protected void onClearData() {
        // Clearing data resets the controller just as sign-in does: back to the first tab, with
        // the list emptied.
        super.onClearData();

        controller.reset();
    }

    @Override
    public void onRetry() {
        // Returns the list to its start and reloads through the controller, the same path the
        // search view's retry takes.
        controller.setRefreshing(true);
    }

    private void selectTab(int position) {
        controller.switchTab(position);
    }

    /**
     * The id and status travel as a two-element array to the detail window at priority 3, the same
     * priority onLoginChanged uses to close it.
     */
    private void showOrderDetail(String orderId, String status) {
        showOrderDetail(new String[]{orderId, status}, 3);
    }

    /**
     * PagedLoader calls requestPage with a request id and a page number, and each response is
     * handed back with that id. The super constructor receives the adapter's own item list, so the
     * loader and the adapter share one list.
     */
    private class OrderListController extends PagedLoader {

        private SwordVapApi api;
        private String orderType;

        private RecyclerDiffHelper<QuerySellerOrderListResponse.OrderItem> diffHelper;

        public OrderListController() {
            super(refreshView, adapter.getOrderItems(), null);

            api = VapCore.getInstance().createService(SwordVapApi.class);
            // Starts on the first tab's type, matching the radio button that reset() checks.
            orderType = "shiped";

            diffHelper = new RecyclerDiffHelper<QuerySellerOrderListResponse.OrderItem>(recyclerView, adapter) {
                @Override
                protected boolean areItemsTheSame2(QuerySellerOrderListResponse.OrderItem old, QuerySellerOrderListResponse.OrderItem item) {
                    return sameOrder(old, item);
                }

                @Override
                protected boolean areContentsTheSame2(QuerySellerOrderListResponse.OrderItem old, QuerySellerOrderListResponse.OrderItem item) {
                    return contentsMatch(old, item);
                }

                // Two nulls count as the same row, but a null order id never matches, not even
                // another null id. A row without an id is therefore always treated as new.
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

                // Contents match when every field the row shows is equal, so a row whose order
                // changed is rebound.
                protected boolean contentsMatch(QuerySellerOrderListResponse.OrderItem old, QuerySellerOrderListResponse.OrderItem item) {
                    return old == item || old != null && item != null && TextUtils.equals(old.img, item.img)
                            && TextUtils.equals(old.buyerName, item.buyerName) && TextUtils.equals(old.addTime, item.addTime)
                            && TextUtils.equals(old.statusDesc, item.statusDesc) && old.deliverIconStatus == item.deliverIconStatus;
                }
            };

            // The loader hands over the list before and after each update. The snapshot must be
            // taken before the list is mutated, or the diff would see no change.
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

                // Page 1 is the one tracked here; other pages only read the shared flags.
                private boolean cancelled;
                private boolean pending;

                @Override
                public void onRefreshStart(int page) {
                    // Only a first-page refresh clears the empty and error windows and resets the
                    // flags. Later pages leave them alone.
                    if (page == 1) {
                        showEmpty(false, 1);
                        showError(false, 2);

                        cancelled = false;
                        // With no cached data, nothing is shown until a cached first page with
                        // items arrives.
                        pending = !hasCache();
                    }
                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean endReached) {
                    // An empty first page shows the empty window at priority 1, the same priority
                    // that onRefreshStart dismisses.
                    if (page == 1 && empty) {
                        showEmpty(true, 1);
                    }
                }

                @Override
                public void onRefreshCancelled(int page) {
                    if (page == 1) {
                        cancelled = true;
                    }
                    // The error window needs both the first page cancelled and nothing shown;
                    // either callback can fire last, so both test the pair.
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
                        // For page 1, pending becomes whether that page came back empty. Example:
                        // with a cache, pending starts false, so a cancelled refresh alone shows
                        // no error. If page 1 then arrives empty, pending turns true, and together
                        // with the cancel it shows the error window.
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
            // Null, empty or unparsable JSON yields null rather than an exception. Any error from
            // fastjson is swallowed.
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

        public void reset() {
            // tag 不为空时 tab 监听不处理
            findViewById(R.id.ime_order_tabs).setTag(new Object());
            ((RadioButton) findViewById(R.id.ime_order_tab_shiped)).setChecked(true);
            // The tag is cleared straight after setChecked, so the RadioGroup listener, which
            // fires during that call, skips only this one change while later user taps are
            // handled.
            findViewById(R.id.ime_order_tabs).setTag(null);
            // The type is set directly instead of through switchTab, so the reload below uses
            // handleRelease(false) rather than true.
            orderType = "shiped";
            // The old items are recorded before the shared list is cleared, so the diff helper
            // dispatches removals for every row.
            diffHelper.addOldItems(adapter.getOrderItems());
            adapter.getOrderItems().clear();
            diffHelper.applyNewItems(adapter.getOrderItems());
            refreshView.handleRelease(false);
        }

        /**
         * An index outside 0–3 keeps the current order type, but the list is still cleared and
         * reloaded.
         */
        public void switchTab(int position) {
            switch (position) {
                case 0:
                    orderType = "shiped";
                    break;
                case 1:
                    orderType = "unpay";
                    break;
                case 2:
                    orderType = "unship";
                    break;
                case 3:
                    orderType = "refunding";
                    break;
            }
            diffHelper.addOldItems(adapter.getOrderItems());
            adapter.getOrderItems().clear();
            diffHelper.applyNewItems(adapter.getOrderItems());
            // Asks the refresh view to reload from the start, and the next requestPage reads the
            // new orderType.
            refreshView.handleRelease(true);
        }

        public void setRefreshing(boolean refreshing) {
            if (refreshing) {
                // Scrolls back to the first position before reloading, so new results are seen
                // from the start.
                diffHelper.scrollToPosition(true, 0, 0);
                refreshView.handleRelease(true);
            } else {
                refreshView.triggerLoad(false);
            }
        }

        @Override
        protected void requestPage(final int requestId, int page) {

            QuerySellerOrderListRequest request = new QuerySellerOrderListRequest();
            // The type is read when the request is built, so each request carries the tab that was
            // active when it was sent.
            request.orderType = orderType;
            // Loader pages start at 1 and the server's page number starts at 0: page 1 is sent as
            // pageNum 0.
            request.pageNum = page - 1;

            // requestId is captured and passed back in both callbacks, so the loader can tie the
            // result to this request.
            api.querySellerOrderList(request, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject body) {

                    String orderList = null;
                    Boolean hasNext = null;
                    try {
                        // fastjson's getString returns the orderList value as JSON text for
                        // parseItems. A missing field, a wrong type or a null body leaves the
                        // values null, and the finally block then sets hasNext to false. For
                        // example, a body with no hasNext is taken as the last page.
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
                    // A toast shows only when cancelRefresh returns true and the status is null or
                    // has a code other than 2.
                    if (cancelRefresh(requestId) && (status == null || status.getCode() != 2)) {
                        CustomToast.show(getContext(), "网络开小差");
                    }
                }
            });
        }
    }
}
