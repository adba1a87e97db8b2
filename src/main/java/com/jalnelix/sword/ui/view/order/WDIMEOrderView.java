/*
 * Builds the seller-order screen: it inflates the order layout, sets up a horizontal list of
 * orders and wires the status tabs, the error view's retry button and login changes to one inner
 * loader. Calls must keep the order in onRefresh: views are looked up first, then initList builds
 * the item store before the loader, whose constructor reads the refresh view, the store's item
 * list and the recycler view. The loader sends the selected tab's type and a zero-based page
 * number to the order service and parses the returned JSON into order items. It applies each
 * change to the list through a diff helper and shows the empty or error view from load-state
 * callbacks. A tab change, a login, or a retry clears or reloads the list through this same
 * loader.
 */
package com.jalnelix.sword.ui.view.order;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.R;
import com.jalnelix.sword.refresh.HRefreshView;
import com.jalnelix.sword.refresh.ListDiffHelper;
import com.jalnelix.sword.refresh.RefreshLoader;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.ui.view.ToastHelper;
import com.jalnelix.sword.vap.request.QuerySellerOrderListRequest;
import com.jalnelix.sword.vap.response.QuerySellerOrderListResponse;
import com.jalnelix.sword.vap.response.QuerySellerOrderListResponse.OrderItem;
import com.jalnelix.ui.recyclerview.adapter.HeaderFooterAdapter;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.RawResponse;
import com.qualator.network.vap.core.VapClient;

import java.util.List;

/**
 * Order menu
 *
 * 订单页面
 */
public class WDIMEOrderView extends OrderLayout {
    public static final int BACKGROUND_COLOR = Color.parseColor("#FCFCFD");

    /**
     * Empty view when no order data
     *
     * 订单为空时显示的空白页
     */
    private WDIMEOrderEmptyView emptyView;
    /**
     * Error view when no order data and can not load order data
     *
     * 无订单数据，且无法拉取订单数据时的错误页
     */
    private WDIMEOrderErrorView errorView;
    /**
     * View for order detail
     *
     * 订单详情页
     */
    private WDIMEOrderDetailView detailView;
    /**
     * View for login when user hasn't logged in
     *
     * 未登录时的登录页
     */
    private WDIMEOrderLoginView loginView;

    /**
     * Loading animation view of the list
     *
     * 列表加载动画页
     */
    private HRefreshView refreshView;

    /**
     * List view to show orders
     *
     * 订单列表
     */
    private RecyclerView orderRecyclerView;
    /**
     * As adapter of order list
     *
     * 订单列表适配器
     */
    private OrderItemStore orderItemStore;

    /**
     * Created at the end of initList; tab changes, retries and logins all reach the network only
     * through this loader.
     */
    private OrderListLoader orderLoader;

    public WDIMEOrderView(Context context) {
        super(context);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        onLoadEnd();
        initList();
        bindListeners();
        // Swiping stays disabled until a failed load with status code 2 turns it back on in
        // onFailure.
        swipeHelper.setActive(false);
    }

    private void onLoadEnd() {
        // Lookups below depend on this inflate, since every view field is found inside the layout
        // just attached to this view.
        inflate(getContext(), R.layout.view_order, this);

        emptyView = (WDIMEOrderEmptyView) findViewById(R.id.ime_order_empty);
        errorView = (WDIMEOrderErrorView) findViewById(R.id.ime_order_error);
        detailView = (WDIMEOrderDetailView) findViewById(R.id.ime_order_detail);
        loginView = (WDIMEOrderLoginView) findViewById(R.id.ime_order_login);
        refreshView = (HRefreshView) findViewById(R.id.ime_order_refresh);
        orderRecyclerView = (RecyclerView) findViewById(R.id.ime_order_rv);

        // Show the refresh view only after a delay.
        // 延迟显示刷新动画
        refreshView.setVisibility(GONE);
        // The posted runnable runs on this view's message queue, so a load that ends early still
        // sees the spinner appear later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.setVisibility(VISIBLE);
            }
        }, computeDelay(300));
    }

    /**
     * Init list
     *
     * 初始化列表
     */
    private void initList() {
        refreshView.setPendingPosition(3);
        // No item animator, so rows changed by the diff helper are redrawn without add or move
        // animations.
        orderRecyclerView.setItemAnimator(null);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        orderItemStore = new OrderItemStore();
        // Header and footer
        // 头和尾
        View headerView = new View(getContext());
        // Header and footer are empty 5dp-wide spacers the full list height; at density 2.0 each
        // is 10 pixels wide, padding the first and last order.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (5 * getContext().getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        View footerView = new View(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (5 * getContext().getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Header and footer are added by the wrapping adapter, so the store itself only holds
        // order items.
        orderRecyclerView.setAdapter(new HeaderFooterAdapter(orderItemStore).addHeader(headerView).addFooter(footerView));
        orderLoader = new OrderListLoader();
    }

    /**
     * Set listeners for views
     *
     * 绑定监听器
     */
    private void bindListeners() {
        // Set listener to radio buttons.
        ((RadioGroup) findViewById(R.id.ime_order_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A non-null tag marks a change made by resetTabs from code; such changes skip
                // both the tab switch and the analytics event.
                if (group.getTag() == null) {
                    switch (checkedId) {
                        // Tabs map to loader indices 3, 0, 1, 2, which changeOrderType turns back
                        // into type strings; the unpay tab gives 1 and then "unpay".
                        case R.id.ime_order_tab_refunding: {
                            selectTab(3);
                            Analytics.trackEvent("order_tab", "name", "\u9000\u6b3e\u4e2d");
                            break;
                        }
                        case R.id.ime_order_tab_shiped: {
                            selectTab(0);
                            Analytics.trackEvent("order_tab", "name", "\u5df2\u53d1\u8d27");
                            break;
                        }
                        case R.id.ime_order_tab_unpay: {
                            selectTab(1);
                            Analytics.trackEvent("order_tab", "name", "\u5f85\u4ed8\u6b3e");
                            break;
                        }
                        case R.id.ime_order_tab_unship: {
                            selectTab(2);
                            Analytics.trackEvent("order_tab", "name", "\u5f85\u53d1\u8d27");
                            break;
                        }
                    }
                }
            }
        });
        // Called when deliver icon clicked in list.
        // 当点击订单列表快递图标时触发查看订单详情
        orderItemStore.setOrderItemListener(new OrderItemStore.OrderItemListener() {
            @Override
            public void onDeliverIconClick(OrderItem orderItem) {
                // Only items with deliver status 2 and a known order id open the detail view;
                // other clicks are ignored.
                if (orderItem != null && orderItem.deliverIconStatus == 2
                        && orderItem.orderId != null) {
                    showOrderDetail(orderItem.orderId);
                }
            }
        });
        // Called when retry clicked in error view.
        // 当点击错误页面重试按钮时触发刷新
        errorView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true scrolls back to the start and releases the refresh view right away
                // rather than triggering a pull refresh.
                reloadOrders(true);
            }
        });
    }

    @Override
    public void onLoginChanged(String oldLoginInfo, String newLoginInfo) {
        // Runs first on every login change, logging in or out alike, before the login view is
        // toggled.
        detailView.loadOrder(null);
        // Any non-empty new login string counts as logged in, which hides the login view and
        // resets the tabs.
        boolean isLogin = !newLoginInfo.equals("");
        loginView.setShown(!isLogin);
        if (isLogin) {
            orderLoader.resetTabs();
        }
    }

    /**
     * Change to specific tab
     *
     * 切换到指定的标签
     *
     * @param orderType Index of the order tab
     *                  订单标签索引
     */
    private void selectTab(int orderType) {
        orderLoader.changeOrderType(orderType);
    }

    /**
     * Reload all the orders
     *
     * 重新加载所有订单
     *
     * @param needReset Whether to reload right away
     *                  是否立即重新加载
     */
    private void reloadOrders(boolean needReset) {
        orderLoader.refreshOrders(needReset);
    }

    /**
     * Show order detail
     *
     * 显示订单详情
     *
     * @param orderId Id of order
     *                订单id
     */
    private void showOrderDetail(String orderId) {
        detailView.loadOrder(orderId);
    }

    /**
     * Loader to load order list
     *
     * 加载订单列表
     */
    private class OrderListLoader extends RefreshLoader {
        private VapService orderApi;
        private String orderType;
        private ListDiffHelper<OrderItem> listHelper;

        /**
         * The base loader gets the refresh view and the store's own item list; no copy is made
         * here, so pages the loader adds land straight in what the adapter shows.
         */
        public OrderListLoader() {
            super(
                    WDIMEOrderView.this.refreshView,
                    WDIMEOrderView.this.orderItemStore.getItems(),
                    null
            );
            this.orderApi = VapClient.getInstance().create(VapService.class);
            // Matches the tab that resetTabs checks, so the first load and the default radio
            // button agree.
            this.orderType = "shiped";
            this.listHelper = new ListDiffHelper<OrderItem>(
                    WDIMEOrderView.this.orderRecyclerView,
                    WDIMEOrderView.this.orderItemStore
            ) {
                @Override
                protected boolean isSameItem(OrderItem oldItem, OrderItem newItem) {
                    // Two nulls count as the same row; otherwise both ids must be non-null and
                    // equal, so an item with a null id never matches and is always treated as new.
                    if (oldItem == null && newItem == null) {
                        return true;
                    }
                    return oldItem != null && newItem != null && oldItem.orderId != null && newItem.orderId != null &&
                            oldItem.orderId.equals(newItem.orderId);
                }

                @Override
                protected boolean isSameContent(OrderItem oldItem, OrderItem newItem) {
                    // Content counts as unchanged only when every field the row shows is equal, so
                    // an item with the same id is redrawn when its fields change.
                    return oldItem == newItem || oldItem != null && newItem != null && TextUtils.equals(oldItem.img, newItem.img)
                            && TextUtils.equals(oldItem.buyerName, newItem.buyerName) && TextUtils.equals(oldItem.addTime, newItem.addTime)
                            && TextUtils.equals(oldItem.statusDesc, newItem.statusDesc) && oldItem.deliverIconStatus == newItem.deliverIconStatus;
                }
            };

            // Each change the base loader makes is bracketed by beforeChange and afterChange on a
            // copy of the list, letting the diff helper compare old and new rows.
            setDataListener(new RefreshLoader.DataListener() {
                @Override
                public void onBeforeChange(List copyList) {
                    listHelper.beforeChange(copyList);
                }

                @Override
                public void onAfterChange(List copyList) {
                    listHelper.afterChange(copyList);
                }
            });

            setStateListener(new RefreshLoader.StateListener() {
                // Error view shows only when both flags hold: the load of type 1 has finished and
                // the list is still empty.
                private boolean finished;   // Data load end
                private boolean empty;      // Data set empty

                @Override
                public void onLoadStart(int execType) {
                    // Only exec type 1 resets the view state; the empty flag starts from whether
                    // the loader already holds data.
                    if (execType == 1) {
                        emptyView.setState(0);
                        errorView.setShown(false);
                        finished = false;
                        empty = !OrderListLoader.this.hasData();
                    }
                }

                @Override
                public void onLoadFinish(int execType) {
                    if (execType == 1) {
                        finished = true;
                    }
                    // Checked here and again in onDataUpdated because either callback can be the
                    // one that makes both flags true.
                    if (finished && empty) {
                        errorView.setShown(true);
                    }
                }

                @Override
                public void onDataParsed(int execType, boolean extra1, boolean extra2) {
                    // For exec type 1 with the first flag set, the empty view moves to state 1;
                    // onLoadStart put it back to state 0.
                    if (execType == 1 && extra1) {
                        emptyView.setState(1);
                    }
                }

                @Override
                public void onDataUpdated(int execType, boolean extra1, boolean extra2) {
                    if (execType == 1) {
                        // Exec type 1 takes its empty flag from the first extra; other types keep
                        // the value set at load start.
                        empty = extra1;
                    }
                    if (finished && empty) {
                        errorView.setShown(true);
                    }
                }

                @Override
                public void onLoadCancel(int execType) {

                }
            });
        }

        /**
         * Reset all states to default
         *
         * 初始化标签为默认设置
         */
        public void resetTabs() {
            // Tag the tab group so its listener ignores the change, then select the default tab.
            // 设置标签忽略回调
            findViewById(R.id.ime_order_tabs).setTag(new Object());
            ((RadioButton) findViewById(R.id.ime_order_tab_shiped)).setChecked(true);
            findViewById(R.id.ime_order_tabs).setTag(null);
            orderType = "shiped";
            // Clearing between beforeChange and afterChange lets the diff helper remove the old
            // rows from the list view.
            listHelper.beforeChange(orderItemStore.getItems());
            orderItemStore.getItems().clear();
            listHelper.afterChange(orderItemStore.getItems());
            // Passes false here, while changeOrderType passes true after the same clearing.
            refreshView.tryRelease(false);
        }

        /**
         * Change to an other type of order
         *
         * 改变到其他类型的订单
         *
         * @param newType New type of order
         *                新的标签
         */
        public void changeOrderType(int newType) {
            // An index outside 0 to 3 leaves orderType as it was but still clears and reloads the
            // list.
            switch (newType) {
                case 3: {
                    orderType = "refunding";
                    break;
                }
                case 0: {
                    orderType = "shiped";
                    break;
                }
                case 1: {
                    orderType = "unpay";
                    break;
                }
                case 2: {
                    orderType = "unship";
                    break;
                }
            }

            // Clear all data and refresh
            // 清除所有数据并刷新
            listHelper.beforeChange(orderItemStore.getItems());
            orderItemStore.getItems().clear();
            listHelper.afterChange(orderItemStore.getItems());
            refreshView.tryRelease(true);
        }

        /**
         * Reload all the orders
         *
         * 重新加载所有订单
         *
         * @param explicitly Need reload immediately
         *                   是否需要立即刷新
         */
        public void refreshOrders(boolean explicitly) {
            // True scrolls the list to its start before releasing; false goes through
            // triggerRefresh instead.
            if (explicitly) {
                listHelper.scrollTo(true, 0, 0);
                refreshView.tryRelease(true);
            } else {
                refreshView.triggerRefresh(false);
            }
        }

        @Override
        protected List<OrderItem> parseList(String result) {
            // Null, empty or unparseable text all give null; parse exceptions are swallowed rather
            // than passed on.
            try {
                if (result != null && !result.equals("")) {
                    return JSON.parseArray(result, OrderItem.class);
                }
            } catch (Exception ignored) {

            }
            return null;
        }

        @Override
        protected void loadPage(final int execType, int count) {
            QuerySellerOrderListRequest request = new QuerySellerOrderListRequest();
            request.orderType = orderType;
            // The base loader counts pages from 1 while the request counts from 0, so count 1 asks
            // for page 0.
            request.pageNum = count - 1;

            orderApi.querySellerOrderList(request, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    String orderList = null;
                    Boolean needLoadMore = null;
                    try {
                        // A null data object throws here and is caught, leaving orderList null;
                        // parseList then returns null for it.
                        orderList = data.getString("orderList");
                        needLoadMore = data.getBoolean("hasNext");
                    } catch (Exception ignored) {

                    } finally {
                        // A missing or unreadable hasNext becomes false, so onLoaded is told this
                        // is the last page.
                        if (needLoadMore == null) {
                            needLoadMore = false;
                        }
                    }
                    // The third argument is true when no further page exists, the reverse of the
                    // service's hasNext.
                    OrderListLoader.this.onLoaded(execType, orderList, !needLoadMore);
                }

                @Override
                public void onFailure(Status status, RawResponse rawResponse) {
                    // Failures are handled only while isCurrent reports the request's exec type as
                    // current.
                    if (OrderListLoader.this.isCurrent(execType)) {
                        // Status code 2 re-enables swiping; any other code or a null status shows
                        // a toast instead.
                        if (status != null && status.getCode() == 2) {
                            WDIMEOrderView.this.swipeHelper.setActive(true);
                        }
                        else {
                            ToastHelper.show("\u7f51\u7edc\u5f00\u5c0f\u5dee");
                        }
                    }
                }
            });
        }
    }
}
