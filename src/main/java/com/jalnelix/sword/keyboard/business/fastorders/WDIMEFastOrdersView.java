/*
 * Shows the fast-order panel: horizontal category tabs, a paged and searchable goods list fetched
 * from the server for the logged-in seller, and a summary bar with the cart total and a next
 * button. The cart itself lives in FastOrderStore. Confirming a goods item merges it into the
 * stored list or appends it, and cart changes re-run updateSummary and refresh the adapter's cart
 * state. The inner GoodsListLoader owns goods loading: it writes pages into the goods adapter's
 * own item list and drives row updates through a diff helper. Sub-windows (SKU picker, list, send,
 * price change, alert, login, guide) are opened through the parent layout, each with a fixed level
 * number.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.ListItemInCategoryRequest;
import com.jalnelix.sword.common.util.vap.response.CategoryItem;
import com.jalnelix.sword.common.util.vap.response.GetShopInfoResponse;
import com.jalnelix.sword.common.util.vap.response.ListItemInCategoryResponse;
import com.jalnelix.sword.keyboard.business.fastorders.view.WDIMESearchView;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class WDIMEFastOrdersView extends FastOrdersLayout implements
                                                          View.OnClickListener,
                                                          CategoryAdapter
                                                                  .OnCategorySelectedListener,
                                                          GoodsAdapter.OnGoodsClickListener,
                                                          WDIMESearchView.SearchActionListener {

    /**
     * Created with the instance and shared by the category request and every goods page request.
     */
    private SwordVapApi vapService = VapCore.getInstance().createService(SwordVapApi.class);
    private RecyclerView tabRecyclerView;
    private RecyclerView goodsRecyclerView;
    private RefreshView refreshView;

    private View goodsEmptyView;
    private View goodsErrorView;
    private CategoryAdapter categoryAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * Null until loadCategories or retryLoad finds a non-empty seller id; every caller checks for
     * null before using it.
     */
    private GoodsListLoader loader;

    private View searchAreaWrapper;
    private WDIMESearchView searchView;
    private View searchCoverView;

    private TextView hintView;
    private TextView priceTotalHeadView;
    private TextView priceTotalEndView;
    private TextView nextButton;

    public WDIMEFastOrdersView(Context context) {
        super(context);
    }

    /**
     * Order matters. checkVersion runs before anything reads the cart, so a schema change wipes
     * old entries first. The views must be found before adapters attach to them. The loader built
     * in loadCategories reads goodsRecyclerView and goodsAdapter in its field initializer, so
     * loadCategories must follow initAdapters.
     */
    @Override
    public void onInit() {
        super.onInit();

        FastOrderStore.checkVersion(getContext());
        initViews();
        initAdapters();
        loadCategories();
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        setBackgroundColor(getResources().getColor(R.color.ime_base_bg));
        inflate(getContext(), R.layout.view_fast_orders, this);

        tabRecyclerView = (RecyclerView) findViewById(R.id.ime_fast_orders_tab_rv);
        tabRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        findViewById(R.id.ime_fast_orders_search_btn).setOnClickListener(this);

        refreshView = (RefreshView) findViewById(R.id.ime_fast_orders_goods_refresh);
        goodsRecyclerView = (RecyclerView) findViewById(R.id.ime_fast_orders_goods_rv);
        goodsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        goodsEmptyView = findViewById(R.id.ime_fast_orders_goods_empty);
        goodsErrorView = findViewById(R.id.ime_fast_orders_goods_error);

        hintView = (TextView) findViewById(R.id.ime_fast_orders_hint);
        priceTotalHeadView = (TextView) findViewById(R.id.ime_fast_orders_price_total_head);
        priceTotalEndView = (TextView) findViewById(R.id.ime_fast_orders_price_total_end);
        nextButton = (TextView) findViewById(R.id.ime_fast_orders_next_btn);
        nextButton.setOnClickListener(this);

        searchAreaWrapper = findViewById(R.id.ime_fast_orders_search_area_wrapper);
        searchView = (WDIMESearchView) findViewById(R.id.ime_fast_orders_search_area);
        searchView.setSearchActionListener(this);
        searchCoverView = findViewById(R.id.ime_fast_orders_goods_search_cover);

        SpannableStringBuilder builder = new SpannableStringBuilder("系统开小差，请刷新重试");
        // Colours the characters at index 7 and 8 of the hint; end index 9 is exclusive.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3B0000")), 7, 9, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.ime_fast_orders_goods_error_hint)).setText(builder);

        // Tapping either the error icon or its hint text retries the goods load.
        findViewById(R.id.ime_fast_orders_goods_error_icon).setOnClickListener(new OnClickListener
                () {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        findViewById(R.id.ime_fast_orders_goods_error_hint).setOnClickListener(new OnClickListener
                () {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        findViewById(R.id.ime_fast_orders_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEFastOrdersActivity.dismiss(WDIMEFastOrdersView.this, true);
            }
        });

    }

    private void initAdapters() {
        categoryAdapter = new CategoryAdapter(this);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                .HORIZONTAL, false));
        tabRecyclerView.setAdapter(categoryAdapter);

        goodsAdapter = new GoodsAdapter(this);
        // With no item animator, the inserts and removals sent by the diff helper show without
        // animation.
        goodsRecyclerView.setItemAnimator(null);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                                                                   LinearLayoutManager.VERTICAL,
                                                                   false));
        View headerView = new View(getContext());
        // The height is 5 dp converted to pixels and truncated: at density 2.0 it is 10 px, at 1.5
        // it is 7.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              (int) (5 * getContext()
                                                                      .getResources()
                                                                      .getDisplayMetrics()
                                                                      .density)));
        View footerView = new View(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              (int) (5 * getContext()
                                                                      .getResources()
                                                                      .getDisplayMetrics()
                                                                      .density)));
        goodsRecyclerView.setAdapter(new HeaderFooterAdapter(goodsAdapter).addHeaderView(headerView)
                                                                          .addFooterView(footerView));
        goodsRecyclerView.setAdapter(goodsAdapter);
    }

    private void refreshData() {
        updateSummary();
    }

    /**
     * Chooses between two bar states from the number of distinct cart entries. With none, the
     * totals are hidden and cleared and the next button is greyed and not clickable. Otherwise the
     * totals are shown, the button turns red and clickable, and computeTotal fills in the figures.
     * Each call reads the cart from storage again.
     */
    private void updateSummary() {
        if (getCurrentSKUAmount() == 0) {
            hintView.setText("暂未选择商品");
            priceTotalEndView.setVisibility(GONE);
            priceTotalHeadView.setVisibility(GONE);
            priceTotalEndView.setText("");
            priceTotalHeadView.setText("");
            nextButton.setBackgroundColor(getResources().getColor(R.color.ime_base_gray19));
            nextButton.setClickable(false);
        } else {
            hintView.setText("合计：");
            priceTotalEndView.setVisibility(VISIBLE);
            priceTotalHeadView.setVisibility(VISIBLE);
            nextButton.setBackgroundColor(getResources().getColor(R.color.ime_base_red1));
            nextButton.setClickable(true);
            computeTotal();
        }
    }

    /**
     * Sums amount times price over the stored entries, treating unparsable values as 0, then
     * divides by 100 and splits the result at the decimal point. For example, amount 3 at price
     * 1250 gives 3750, formatted as "37.50", so the head shows "37." and the end shows "50".
     */
    private void computeTotal() {
        List<WDIMEFastOrdersListView.OrderInfo> itemList = FastOrderStore.loadItems(getContext(),
                                                                                    WDIMEFastOrdersListView.OrderInfo.class);
        if (itemList != null && itemList.size() > 0) {
            double total = 0;
            for (int i = 0; i < itemList.size(); i++) {
                int amount = AndroidUtils.parseIntOrDefault(itemList.get(i).itemSkuInfo.amount, 0);
                double price = AndroidUtils.parseDoubleOrDefault(itemList.get(i).itemSkuInfo.price,
                                                                 0.0);
                total += amount * price;
            }

            String integer = null;
            String decimal = null;

            try {
                // The US symbols keep the decimal separator a dot, which the split below depends
                // on.
                DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                String resultText = String.valueOf(df.format(total / 100.0));
                String[] split = resultText.split("\\.");
                if (split.length >= 1) {
                    integer = String.format("%s", split[0]);
                }
                if (split.length >= 2) {
                    decimal = String.format("%s", split[1]);
                }
            } catch (Exception e) {
                integer = null;
            }

            // If formatting fails, the bar falls back to "0." and "00".
            integer = integer == null ? "0" : integer;
            decimal = decimal == null ? "00" : decimal;

            priceTotalHeadView.setText(integer + ".");
            priceTotalEndView.setText(decimal);
        }
    }

    /**
     * Does nothing while logged out, so no loader or categories exist until a later retry or init.
     */
    private void loadCategories() {
        if (!WDIMELoginManager.isLoggedIn()) {
            return;
        }

        final String sellerId = WDIMELoginManager.getSellerId();
        // The goods loader is built around the seller id, sent as the request's shopId. An
        // empty id leaves loader null, so category, search and retry calls do nothing until
        // retryLoad creates one.
        if (!sellerId.isEmpty()) {
            loader = new GoodsListLoader(sellerId);
            // Category 0 is also the loader's default, and setCategory starts the first goods
            // load.
            loader.setCategory(0);
        }

        vapService.getShopInfoV2(new VapCallback<GetShopInfoResponse>() {
            @Override
            public void onSuccess(GetShopInfoResponse data) {
                // Only a non-empty category list replaces the tabs; a failure leaves them as they
                // were and shows a toast.
                List<CategoryItem> list = data.sellerCategory;
                if (list != null && list.size() > 0) {
                    categoryAdapter.setCategories(list);
                    categoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Status status, VapError error) {
                CustomToast.show(getContext(), "网络开小差,获取分类失败");
            }
        });
    }

    @Override
    protected void onLoginChanged(boolean login) {
        super.onLoginChanged(login);

        if (consumeFastOrderGuide()) {
            // The second argument is the window's level; the same number is used for the same
            // window in the callbacks below.
            showGuideView(true, 8);
        }

        showLoginView(!login, 7);

        showSkuView(null, 1);
        showListView(false, 2);
        showSendView(null, 4);
        showAlterPriceView(false, 3);
        showAlterPriceSendView(null, 5);
    }

    @Override
    public void onCategorySelected(Integer categoryId) {
        if (loader != null) {
            loader.setCategory(categoryId);
        }
    }

    @Override
    public void onBack() {
        updateSummary();
        goodsAdapter.reloadCartItems(getContext());
    }

    /**
     * These window callbacks forward to the matching sub-window with the same level used in
     * onLoginChanged.
     */
    @Override
    public void onSend(List<WDIMEFastOrdersListView.OrderInfo> list) {
        showSendView(list, 4);
    }

    @Override
    public void onAlterPrice() {
        showAlterPriceView(true, 3);
    }

    @Override
    public void onSuccess(Long orderId) {
        showAlterPriceSendView(orderId, 5);
    }

    @Override
    public void onGoodsClick(WDIMEFastOrdersListView.OrderInfo apiOrder, int position) {
        showSkuView(apiOrder, 1);
    }

    @Override
    public void onConfirm(WDIMEFastOrdersListView.OrderInfo apiOrder) {
        int newTotal = 0;
        boolean isExist = false;
        List<WDIMEFastOrdersListView.OrderInfo> savedItems = FastOrderStore.loadItems(getContext
                (), WDIMEFastOrdersListView.OrderInfo.class);
        if (savedItems != null) {
            for (int i = 0; i < savedItems.size(); i++) {
                WDIMEFastOrdersListView.OrderInfo item = savedItems.get(i);
                if (item.itemId.equals(apiOrder.itemId)) {
                    //如果id相同，再检测sku是否相同，不相同新建一条新记录
                    String savedSkuID = item.itemSkuInfo.skuId;
                    String incomingSkuID = apiOrder.itemSkuInfo.skuId;
                    if ((TextUtils.isEmpty(savedSkuID) && TextUtils.isEmpty(incomingSkuID)) || (!TextUtils
                            .isEmpty(savedSkuID) && !TextUtils.isEmpty(incomingSkuID) &&
                                  savedSkuID.equals(incomingSkuID))) {
                        //累加
                        item.itemSkuInfo.amount = String.valueOf(
                                AndroidUtils.parseIntOrDefault(item.itemSkuInfo.amount, 0) + AndroidUtils
                                        .parseIntOrDefault(apiOrder.itemSkuInfo.amount, 1));
                        // The loop index matches the entry's position because updateItem reloads
                        // the same list and replaces that index.
                        FastOrderStore.updateItem(getContext(),
                                                  i,
                                                  WDIMEFastOrdersListView.OrderInfo.class,
                                                  item);
                        updateSummary();
                        goodsAdapter.reloadCartItems(getContext());
                        isExist = true;
                        break;
                    }
                }

            }
        }
        if (!isExist) {
            // The cart is read again here to count entries: with 19 stored the item is added,
            // making 20, while with 20 the alert appears instead.
            List<WDIMEFastOrdersListView.OrderInfo> itemList = FastOrderStore.loadItems(
                    getContext(),
                    WDIMEFastOrdersListView.OrderInfo.class);
            if (itemList != null) {
                newTotal += itemList.size();
            }
            if (newTotal >= 20) {
                showAlert("清单最多可添加20件不同商品", 6);
                // The alert at level 6 is hidden again after 2000 ms by passing null.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(null, 6);
                    }
                }, 2000);
            } else {
                FastOrderStore.addItem(getContext(), apiOrder);
                updateSummary();
                goodsAdapter.reloadCartItems(getContext());
            }
        }
    }

    /**
     * Counts entries, not the sum of their amounts: two entries with amounts 3 and 5 give 2.
     */
    private int getCurrentSKUAmount() {
        int total = 0;
        List<WDIMEFastOrdersListView.OrderInfo> itemList = FastOrderStore.loadItems(getContext(),
                                                                                    WDIMEFastOrdersListView.OrderInfo.class);
        if (itemList != null) {
            total += itemList.size();
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ime_fast_orders_search_btn: {
                searchAreaWrapper.setVisibility(VISIBLE);
                searchCoverView.setVisibility(VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(searchAreaWrapper, X, getWidth(),
                                                                 0);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
                showSearchKeyboard();
                AnalyticsManager.trackClick("package_goods_search");
                break;
            }
            case R.id.ime_fast_orders_next_btn:
                showListView(true, 2);
                AnalyticsManager.trackClick("package_order_confirm_forward");
                break;
        }
    }

    private void showSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                                                                                            .INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Focus is requested first so the keyboard attaches to the search field.
            EditText et = (EditText) searchView.findViewById(R.id.ime_fast_orders_search_et);
            et.requestFocus();
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onQueryChanged(String queryText) {
        if (loader != null) {
            loader.searchKeyword(queryText);
            if (TextUtils.isEmpty(queryText)) {
                searchCoverView.setVisibility(VISIBLE);
            } else {
                searchCoverView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onCancel() {
        // Resetting the keyword to empty makes the following page requests use the current
        // category again.
        searchAreaWrapper.setVisibility(GONE);
        searchCoverView.setVisibility(GONE);
        if (loader != null) {
            loader.searchKeyword("");
        }
    }

    /**
     * With no loader yet, one is created only if a seller id is now available; the new loader
     * starts at category 0.
     */
    public void retryLoad() {
        if (loader != null) {
            loader.reload();
        } else if (loader == null && !WDIMELoginManager.getSellerId().isEmpty()) {
            loader = new GoodsListLoader(WDIMELoginManager.getSellerId());
            loader.reload();
        }
    }

    /**
     * Pages goods for one shop into the adapter's own item list. Besides the page number, each
     * request carries two offsets returned by the previous response, so every restart (refresh,
     * search or category change) sets both back to 0. A non-empty keyword takes precedence over
     * the category.
     */
    private class GoodsListLoader extends PagedLoader {

        private Integer categoryId = 0;
        private String shopId;
        private String keyword = "";

        private int wdOffset = 0;
        private int fxOffset = 0;

        /**
         * Two rows count as the same item only when both are GoodsItem objects with equal non-null
         * itemIds; contents always compare equal.
         */
        private RecyclerDiffHelper<Object> diffCallback = new RecyclerDiffHelper<Object>
                (goodsRecyclerView, goodsAdapter) {

            @Override
            protected boolean areItemsTheSame2(Object oldItem, Object newItem) {
                return (oldItem instanceof ListItemInCategoryResponse.GoodsItem &&
                                newItem instanceof ListItemInCategoryResponse.GoodsItem) ? (
                        ((ListItemInCategoryResponse.GoodsItem) oldItem).itemId != null &&
                                ((ListItemInCategoryResponse.GoodsItem) newItem).itemId != null) ?
                        ((ListItemInCategoryResponse.GoodsItem) oldItem).itemId.equals
                                (((ListItemInCategoryResponse.GoodsItem) newItem).itemId) : false :
                        false;
            }

            @Override
            protected boolean areContentsTheSame2(Object oldItem,
                                                  Object newItem) {
                return true;
            }
        };

        public GoodsListLoader(String shopId) {
            // The goods adapter's list is handed to the base loader. The callback snapshots that
            // list before each update and applies the new state after, so row changes go through
            // the diff helper.
            super(refreshView, goodsAdapter.getItems(), null);
            setCallback(new PagedLoader.ListCallback() {
                @Override
                public void onBeforeUpdate(List items) {
                    diffCallback.addOldItems(items);
                }

                @Override
                public void onAfterUpdate(List items) {
                    diffCallback.applyNewItems(items);
                }
            });
            addListener(new PagedLoader.PageListener() {

                // The error view appears only for a cancelled first-page refresh that started with
                // no cache, and only while logged in. cancelled stays true until the next
                // first-page refresh starts, so later cancellations also show the view.
                private boolean canShowError;
                private boolean cancelled;

                @Override
                public void onRefreshStart(int page) {
                    if (page == 1) {
                        goodsEmptyView.setVisibility(GONE);
                        goodsErrorView.setVisibility(GONE);
                        cancelled = false;
                        canShowError = !hasCache();
                    }
                }

                @Override
                public void onLoadMoreStart(int page) {

                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean endReached) {
                    // An empty first page swaps the refresh view for the empty view; any other
                    // result restores the list.
                    if (page == 1 && empty) {
                        goodsEmptyView.setVisibility(VISIBLE);
                        refreshView.setVisibility(GONE);
                    } else {
                        goodsEmptyView.setVisibility(GONE);
                        refreshView.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onLoadMoreFinished(int page, boolean empty, boolean endReached) {

                }

                @Override
                public void onRefreshCancelled(int page) {
                    //排除掉已退出登录的情况
                    if (WDIMELoginManager.isLoggedIn()) {
                        if (page == 1) {
                            cancelled = true;
                        }
                        if (cancelled && canShowError) {
                            goodsErrorView.setVisibility(VISIBLE);
                        }
                    }
                }
            });

            this.shopId = shopId;
        }

        public void searchKeyword(String keyword) {
            // The rows are cleared through the diff helper before the refresh, so old results are
            // gone before the new search loads.
            this.keyword = keyword;
            fxOffset = 0;
            wdOffset = 0;
            diffCallback.addOldItems(goodsAdapter.getItems());
            goodsAdapter.getItems().clear();
            diffCallback.applyNewItems(goodsAdapter.getItems());
            refreshView.handleRelease(true);
        }

        public void setCategory(Integer category) {
            // A null keyword marks category mode, which reload and requestPage test with
            // TextUtils.isEmpty.
            keyword = null;
            this.categoryId = category;
            fxOffset = 0;
            wdOffset = 0;
            diffCallback.addOldItems(goodsAdapter.getItems());
            goodsAdapter.getItems().clear();
            diffCallback.applyNewItems(goodsAdapter.getItems());
            refreshView.handleRelease(true);
        }

        public void reload() {
            // Repeats whichever mode is active: with keyword "shoe" it searches again, and with a
            // null or empty keyword it reloads the current category.
            if (!TextUtils.isEmpty(keyword)) {
                searchKeyword(keyword);
            } else {
                setCategory(categoryId);
            }
        }

        @Override
        public void onRefresh() {
            // The offsets are cleared before the base refresh so the first-page request does not
            // carry the previous list's cursor.
            fxOffset = 0;
            wdOffset = 0;
            super.onRefresh();
        }

        @Override
        protected List parseItems(String json) {
            List<ListItemInCategoryResponse.GoodsItem> items = null;
            try {
                if (json != null && !json.equals("")) {
                    items = JSON.parseArray(json, ListItemInCategoryResponse.GoodsItem.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return items;
        }

        private void requestPage(final int requestId, int page, String keyword) {
            ListItemInCategoryRequest request = new ListItemInCategoryRequest();
            // A search sends category 0 instead of the selected tab.
            if (!TextUtils.isEmpty(keyword)) {
                request.categoryId = 0;
            } else {
                request.categoryId = this.categoryId;
            }
            request.shopId = shopId;
            request.wdOffset = wdOffset;
            request.fxOffset = fxOffset;
            request.page = page;
            // Pages hold 20 items.
            request.pageSize = 20;
            request.keyword = keyword;
            vapService.listItemsInCategory(request, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    Boolean end = null;
                    String result = null;
                    String offset = null;
                    // Fields are read in order, so a failure on one leaves the later ones null,
                    // and end then defaults to false. For example, a bad offset also loses end.
                    try {
                        result = data.getString("items");
                        offset = data.getString("offset");
                        end = data.getBoolean("end");
                        data.getInteger("size");
                    } catch (Exception e) {
                    } finally {
                        if (end == null) {
                            end = false;
                        }
                    }
                    // The returned offsets are kept for the next page request.
                    if (offset != null) {
                        ListItemInCategoryResponse.Offset offsetObject = JSONObject
                                .parseObject(offset,
                                             ListItemInCategoryResponse.Offset.class);
                        fxOffset = offsetObject.fxOffset;
                        wdOffset = offsetObject.wdOfset;
                    }
                    // The raw items text is passed on with the request id; it is null if reading
                    // it failed.
                    applyRefreshResult(requestId, result, end);
                }

                @Override
                public void onFailure(Status status, VapError error) {
                    if (cancelRefresh(requestId)) {
                        // Failures with status code 2 get no toast. Any other failure shows one
                        // only if the refresh could be cancelled for this request.
                        if (status == null || status.getCode() != 2) {
                            CustomToast.show(getContext(), "网络开小差");
                        }
                    }
                }
            });
        }

        @Override
        protected void requestPage(int requestId, int page) {
            requestPage(requestId, page, keyword);
        }

    }

}
