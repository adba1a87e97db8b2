/*
 * Shows order search results for a keyword as a horizontally scrolling list, together with empty,
 * error, login and detail views from R.layout.view_order_search. onInit binds views, builds the
 * list and the inner loader, then wires listeners, in that order because each step uses fields the
 * step before it set. showSearchResult highlights the keyword in the hint, clears the list and
 * starts a refresh. The inner PagedLoader then requests each page through AddressApi.searchOrders,
 * parses the orderList JSON into OrderItems and applies the changes through an ItemDiffCallback.
 * onShow rechecks login and onHide gives the detail view a null order id.
 */
package com.jalnelix.sword.ui.view.order;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.refresh.HRefreshView;
import com.jalnelix.sword.refresh.ItemDiffCallback;
import com.jalnelix.sword.refresh.PagedLoader;
import com.jalnelix.sword.ui.view.base.BaseLayout;
import com.jalnelix.sword.util.SpanUtil;
import com.jalnelix.sword.vap.AddressApi;
import com.jalnelix.sword.vap.VapCallback;
import com.jalnelix.sword.vap.request.OrderSearchRequest;
import com.jalnelix.sword.vap.response.QuerySellerOrderListResponse;
import com.jalnelix.ui.recycler.adapter.HeaderFooterAdapter;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapClient;

import java.util.List;

public class WDIMEOrderSearchView extends BaseLayout {

    private HRefreshView refreshView;
    private RecyclerView orderList;
    private OrderAdapter orderAdapter;
    private OrderSearchLoader loader;
    private TextView hintView;
    private WDIMEOrderEmptyView emptyView;
    private WDIMEOrderErrorView errorView;
    private WDIMEOrderDetailView detailView;
    private WDIMEOrderLoginView loginView;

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
        super.onInit();
        bindViews();
        setupList();
        bindListeners();

    }

    @Override
    protected void onShow() {
        super.onShow();
        // Login is rechecked on every show, so signing in or out between shows changes whether the
        // login view appears.
        checkLogin();
    }

    @Override
    protected void onHide() {
        super.onHide();
        // On hide the detail view gets a null order id, in place of the id openOrderDetail last
        // set.
        if (detailView != null) {
            detailView.setOrderId(null);
        }
    }

    /**
     * The login view is shown when the user is not logged in, and also when the login check throws
     * any exception.
     */
    private void checkLogin() {
        boolean isLogin;
        try {
            isLogin = LoginManager.getInstance().isLogin();
            loginView.setShown(!isLogin);
        } catch (Exception e) {
            e.printStackTrace();
            loginView.setShown(true);
        }
    }

    public void showSearchResult(String searchString) {
        String searchResult = "\"" + searchString + "\"";
        // The escaped prefix is four characters long, so the highlight runs from index 4 to 4 plus
        // the quoted keyword's length. For "abc" the quoted text is 5 characters, which gives 4 to
        // 9 and covers both quote marks.
        SpannableStringBuilder strBuilder = SpanUtil.highlight("\u8ba2\u5355\u641c\u7d22"  + searchResult + "\u7ed3\u679c\u5982\u4e0b:", "#FE5A4C", 4, 4 + searchResult.length());
        hintView.setText(strBuilder);
        loader.search(searchString);
    }

    private void bindViews() {
        setBackgroundColor(Color.parseColor("#FCFCFD"));
        inflate(getContext(), R.layout.view_order_search, this);
        emptyView = (WDIMEOrderEmptyView) findViewById(R.id.ime_order_empty);
        emptyView.setOrderEmptyDetail("\u6682\u65e0\u641c\u7d22\u7ed3\u679c\uff0c\u6362\u4e2a\u5173\u952e\u8bd5\u8bd5");
        errorView = (WDIMEOrderErrorView) findViewById(R.id.ime_order_error);
        detailView = (WDIMEOrderDetailView) findViewById(R.id.ime_order_detail);
        loginView = (WDIMEOrderLoginView) findViewById(R.id.ime_order_login);
        refreshView = (HRefreshView) findViewById(R.id.ime_order_refresh);
        orderList = (RecyclerView) findViewById(R.id.ime_order_rv);
        hintView = (TextView) findViewById(R.id.ime_search_hint);
        // On a TextView, setSelected(true) is what lets a marquee ellipsize scroll, if the layout
        // sets one.
        hintView.setSelected(true);
    }

    private void setupList() {
        refreshView.setMode(3);
        // Item animations are turned off, so inserts and removals from the differ appear at once.
        orderList.setItemAnimator(null);
        orderList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        orderAdapter = new OrderAdapter();
        View left = new View(getContext());
        // The header and footer spacers are 5 dp wide, converted with the screen density. At
        // density 3.0 that is 15 pixels, truncated by the int cast.
        left.setLayoutParams(new ViewGroup.LayoutParams((int) (5.f * getContext().getResources().getDisplayMetrics()
                .density), ViewGroup.LayoutParams.MATCH_PARENT));
        View right = new View(getContext());
        right.setLayoutParams(new ViewGroup.LayoutParams((int) (5.f * getContext().getResources().getDisplayMetrics()
                .density), ViewGroup.LayoutParams.MATCH_PARENT));
        orderList.setAdapter(new HeaderFooterAdapter(orderAdapter).addHeader(left).addFooter(right));
        // The loader is created last because its constructor reads refreshView, orderAdapter and
        // orderList, all of which must already be set.
        loader = new OrderSearchLoader();
    }

    private void bindListeners() {
        orderAdapter.setOnItemClickListener(new OrderAdapter.OrderItemClickListener() {
            @Override
            public void onItemClick(QuerySellerOrderListResponse.OrderItem item) {
                // A click opens the detail view only when the item has deliverIconStatus 2 and a
                // non-null orderId. Any other click is ignored.
                if (item != null && item.deliverIconStatus == 2 && item.orderId != null) {
                    openOrderDetail(item.orderId);
                }
            }
        });
        errorView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads with the loading indicator shown.
                refreshOrders(true);
            }
        });
    }

    private void refreshOrders(boolean showLoading) {
        loader.reloadPage(showLoading);
    }

    private void openOrderDetail(String orderId) {
        detailView.setOrderId(orderId);
    }

    /**
     * Pages through the search results for the current keyword. The constructor hands PagedLoader
     * refreshView and orderAdapter's own data list, so the loader and the adapter work on one
     * list. This class supplies the request, the parse step and the UI's reactions to load state.
     */
    private class OrderSearchLoader extends PagedLoader {

        private AddressApi vapService;
        private String keyword;
        private ItemDiffCallback<QuerySellerOrderListResponse.OrderItem> itemDiffer;


        public OrderSearchLoader() {
            super(refreshView, orderAdapter.getData(), null);
            vapService = VapClient.getInstance().create(AddressApi.class);
            itemDiffer = new ItemDiffCallback<QuerySellerOrderListResponse.OrderItem>(orderList, orderAdapter) {
                @Override
                protected boolean areItemsTheSame(QuerySellerOrderListResponse.OrderItem oldItem, QuerySellerOrderListResponse.OrderItem newItem) {
                    // Two nulls match. Otherwise both items need a non-null orderId to match, so
                    // an item without one never matches anything, not even itself.
                    if (oldItem == null && newItem == null) {
                        return true;
                    }
                    if (oldItem != null && newItem != null && oldItem.orderId != null && newItem.orderId != null) {
                        return oldItem.orderId.equals(newItem.orderId);
                    }
                    return false;
                }

                @Override
                protected boolean areContentsTheSame(QuerySellerOrderListResponse.OrderItem oldItem, QuerySellerOrderListResponse.OrderItem newItem) {
                    // Contents count as unchanged only when every field the row shows is equal, so
                    // an item with the same orderId is redrawn when new data changes it.
                    return oldItem == newItem || oldItem != null && newItem != null && TextUtils.equals(oldItem.img, newItem.img)
                            && TextUtils.equals(oldItem.buyerName, newItem.buyerName) && TextUtils.equals(oldItem.addTime, newItem.addTime)
                            && TextUtils.equals(oldItem.statusDesc, newItem.statusDesc) && oldItem.deliverIconStatus == newItem.deliverIconStatus;
                }
            };
            // Forwards the loader's before and after notifications to the differ, the same
            // beforeUpdate/afterUpdate pairing that search uses around clearing the list.
            setDataListener(new DataListener() {
                @Override
                public void onDataChanging(List data) {
                    itemDiffer.beforeUpdate(data);
                }

                @Override
                public void onDataChanged(List data) {
                    itemDiffer.afterUpdate(data);
                }
            });
            setStateListener(new StateListener() {

                // Two flags decide whether the error view appears. loadFailed records that load 1
                // failed, and canShowError is true when that load started with no data or finished
                // as a refresh.
                private boolean canShowError;
                private boolean loadFailed;

                @Override
                public void onStart(int loadId) {
                    // Starting load 1 sets the empty view to state 0, hides any earlier error and
                    // clears the failure flag.
                    if (loadId == 1) {
                        emptyView.setState(0);
                        errorView.setShown(false);
                        loadFailed = false;
                        // The error can appear at once only when the list starts empty. A failed
                        // first search shows the error in onFailed, while a failed load over
                        // existing results waits for onFinish.
                        canShowError = !hasData();
                    }
                }

                @Override
                public void onSuccess(int loadId, boolean isRefresh, boolean isEmpty) {
                    if (loadId == 1 && isRefresh) {
                        emptyView.setState(1);
                    }
                }

                @Override
                public void onFailed(int loadId) {
                    if (loadId == 1) {
                        loadFailed = true;
                    }
                    // This check runs for every load id, but only load 1 ever sets loadFailed to
                    // true.
                    if (loadFailed && canShowError) {
                        errorView.setShown(true);
                    }
                }

                @Override
                public void onStop(int loadId) {

                }

                @Override
                public void onFinish(int loadId, boolean isRefresh, boolean isEmpty) {
                    if (loadId == 1) {
                        // For load 1, a refresh finish allows the error even if data was present,
                        // while a non-refresh finish forbids it.
                        canShowError = isRefresh;
                    }
                    if (loadFailed && canShowError) {
                        errorView.setShown(true);
                    }
                }
            });
        }

        /**
         * The keyword is stored before the refresh starts because requestPage reads it for every
         * page. The adapter's list is cleared between beforeUpdate and afterUpdate so the differ
         * removes the old rows.
         */
        public void search(String content) {
            keyword = content;
            itemDiffer.beforeUpdate(orderAdapter.getData());
            orderAdapter.getData().clear();
            itemDiffer.afterUpdate(orderAdapter.getData());
            refreshView.startRefresh(true);
        }

        public void reloadPage(boolean showLoading) {
            if (showLoading) {
                itemDiffer.update(true, 0, 0);
                refreshView.startRefresh(true);
            } else {
                refreshView.refresh(false);
            }
        }

        @Override
        protected void requestPage(final int loadId, int page) {
            OrderSearchRequest request = new OrderSearchRequest();
            request.keyword = keyword;
            // The loader's page number is shifted down by one for the request, so page 1 is sent
            // as pageNum 0.
            request.pageNum = page - 1;
            vapService.searchOrders(request, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // hasNext starts false, so a missing or unreadable response is treated as the
                    // last page.
                    Boolean hasNext = Boolean.FALSE;
                    String data = null;
                    try {
                        data = response.getString("orderList");
                        hasNext = response.getBoolean("hasNext");
                    } catch (Exception e) {

                    } finally {
                        // With fastjson, getBoolean returns null for a missing key. Turning that
                        // null into FALSE keeps the unboxing in !hasNext from throwing.
                        hasNext = hasNext == null ? Boolean.FALSE : hasNext;
                    }
                    // The raw orderList text, possibly null, is passed on unparsed. The third
                    // argument is true when no further page exists.
                    onPageLoaded(loadId, data, !hasNext);
                }

                @Override
                public void onError(Status status, VapError vapError) {
                    // Every error, whatever its status, reports the page as failed for this
                    // loadId.
                    onPageFailed(loadId);
                }
            });
        }


        @Override
        protected List parseOrders(String orderList) {
            // Returns null for a null or empty string and for any parse failure. Otherwise it
            // returns the OrderItem list that fastjson builds from the JSON array.
            List result = null;
            try {
                if (orderList != null && !orderList.equals("")) {
                    result = JSON.parseArray(orderList, QuerySellerOrderListResponse.OrderItem.class);
                }
            } catch (Exception e) {
            }

            return result;
        }
    }
}
