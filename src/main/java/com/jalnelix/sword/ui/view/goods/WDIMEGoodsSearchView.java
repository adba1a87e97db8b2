/*
 * Shows product search results for a query as a horizontally paged list, with overlays for an
 * empty result, a load error, an item preview and a login prompt. onInflate builds the views,
 * wires the list to a HeaderFooterAdapter and creates the GoodsSearchLoader; showSearchResult then
 * sets the hint text and starts a search. The loader fetches pages through AddressApi, writes them
 * into the adapter's own item list, and diffs old against new so the list updates. Tapping an item
 * copies it to the clipboard in the user's chosen format; previewing it opens the detail view and
 * blocks touches for the rest of that gesture.
 */
package com.jalnelix.sword.ui.view.goods;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.refresh.HRefreshView;
import com.jalnelix.sword.refresh.ItemDiffCallback;
import com.jalnelix.sword.refresh.PagedLoader;
import com.jalnelix.sword.ui.view.base.BaseLayout;
import com.jalnelix.sword.util.ClipboardHelper;
import com.jalnelix.sword.util.PreferenceUtil;
import com.jalnelix.sword.util.SelectionTracker;
import com.jalnelix.sword.util.SpanUtil;
import com.jalnelix.sword.util.TrackUtil;
import com.jalnelix.sword.vap.AddressApi;
import com.jalnelix.sword.vap.VapCallback;
import com.jalnelix.sword.vap.request.SearchItemRequest;
import com.jalnelix.sword.vap.response.SearchItemResponse;
import com.jalnelix.ui.recycler.adapter.HeaderFooterAdapter;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapClient;

import java.util.List;

/**
 * 商品搜索结果
 *
 */
public class WDIMEGoodsSearchView extends BaseLayout {
    /**
     * Set by lockTouch and cleared at the next ACTION_DOWN, so a lock lasts only until the current
     * gesture ends.
     */
    private boolean intercepting = false;

    public WDIMEGoodsSearchView(Context context) {
        super(context);
    }

    public WDIMEGoodsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEGoodsSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 禁止当前View(搜索结果)滑动,并且事件不再分发给子View
    public void lockTouch() {
        intercepting = true;
    }

    /**
     * The flag is reset before super runs, so a new gesture always starts unlocked, even if an
     * earlier one called lockTouch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            intercepting = false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * While the flag is set, this view takes the rest of the gesture away from its children, so
     * the list stops scrolling and items get no further taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev) || intercepting;
    }

    // 搜索列表
    private RecyclerView resultList;
    // 搜索结果适配器
    private SearchResultAdapter resultAdapter;
    // Grid分页加载器
    private GoodsSearchLoader loader;

    // 结果为空
    private WDIMEGoodsEmptyView emptyView;
    // 加载失败
    private WDIMEGoodsErrorView errorView;
    // 结果预览
    private WDIMEGoodsDetailView detailView;
    // 登录提示
    private WDIMEGoodsLoginView loginView;
    // 搜索进度指示
    private HRefreshView refreshView2;
    // 当前搜索词
    private TextView refreshView;

    /**
     * The order matters: setupList uses the views found in initViews, and bindListeners needs the
     * adapter made in setupList.
     */
    @Override
    protected void onInflate() {
        super.onInflate();

        initViews();
        setupList();
        bindListeners();
    }


    /**
     * The login state is checked again on every attach, so the prompt follows a login or logout
     * that happens while the view is detached.
     */
    @Override
    protected void onAttach() {
        super.onAttach();

        checkLogin();
    }

    /**
     * Clearing the preview item means a stale product is not shown when the view is attached
     * again.
     */
    @Override
    protected void onDetach() {
        super.onDetach();

        if (detailView != null) {
            detailView.setItem(null);
        }
    }

    /**
     * 检查是否登录,未登录则显示登录提示
     */
    private void checkLogin() {
        // 检查是否登录
        try {
            boolean isLogin = LoginManager.getInstance().isLogin();
            loginView.show(!isLogin);
        } catch (Exception e) {
            // If the login check throws, the prompt is shown, as if the user were logged out.
            e.printStackTrace();
            loginView.show(true);
        }
    }


    private void initViews() {
        setBackgroundColor(Color.parseColor("#FCFCFD"));

        inflate(getContext(), R.layout.view_goods_search, this);
        emptyView = (WDIMEGoodsEmptyView) findViewById(R.id.ime_goods_empty);
        emptyView.setEmptyDetail("暂无搜索结果，换个词试试");
        errorView = (WDIMEGoodsErrorView) findViewById(R.id.ime_goods_error);
        detailView = (WDIMEGoodsDetailView) findViewById(R.id.ime_goods_detail);
        loginView = (WDIMEGoodsLoginView) findViewById(R.id.ime_goods_login);
        refreshView2 = (HRefreshView) findViewById(R.id.ime_goods_refresh);
        resultList = (RecyclerView) findViewById(R.id.ime_goods_rv);
        refreshView = (TextView) findViewById(R.id.ime_search_hint);
        refreshView.setSelected(true);
    }

    private void setupList() {
        refreshView2.setMode(3);
        resultList.setItemAnimator(null);
        resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        resultAdapter = new SearchResultAdapter();
        // 添加Header
        final View header = new View(getContext());
        // The header is 5dp wide in pixels; at density 3.0 that is (int) 15.0 = 15px. The footer
        // below uses the same width.
        header.setLayoutParams(new ViewGroup.LayoutParams((int) (getContext().getResources().getDisplayMetrics().density * 5), ViewGroup.LayoutParams.MATCH_PARENT));
        // 添加Footer
        final View footer = new View(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams((int) (getContext().getResources().getDisplayMetrics().density * 5), ViewGroup.LayoutParams.MATCH_PARENT));
        // Header and footer wrap the result adapter, so the adapter's own item positions do not
        // include the header.
        resultList.setAdapter(new HeaderFooterAdapter(resultAdapter).addHeader(header).addFooter(footer));
        // The loader must be built last: its field initializers read resultList and resultAdapter,
        // which are assigned only above.
        loader = new GoodsSearchLoader();
    }

    /**
     * 显示当前搜索结果
     */
    public void showSearchResult(String query) {
        final String keyword = "\"" + query + "\"";
        // The prefix has four characters, so the colored range starts at index 4 and spans the
        // quoted keyword; for query "abc" the keyword is 5 characters and the range is 4 to 9.
        final SpannableStringBuilder notifyText = SpanUtil.colorSpan("商品搜索" + keyword + "结果如下:", "#FE5A4C", 4, 4 + keyword.length());
        refreshView.setText(notifyText);

        // Starting the search clears the old results and triggers a fresh first-page load.
        loader.startSearch(query);
    }

    private void bindListeners() {
        resultAdapter.setSearchResultListener(new SearchResultAdapter.SearchResultListener() {
            @Override
            public void onItemSelected(SearchItemResponse.SearchItem searchItem) {
                // 选中商品
                selectItem(searchItem);
            }

            @Override
            public void onItemPreview(SearchItemResponse.SearchItem searchItem) {
                // 预览商品
                previewItem(searchItem);
            }
        });

        errorView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 错误重试
                reload(true);
            }
        });
    }

    private void reload(boolean isNewRefresh) {
        loader.refresh(isNewRefresh);
    }

    /**
     * 按剪贴板格式复制选中的商品
     *
     * @param searchItem 当前选中的商品
     */
    private void selectItem(SearchItemResponse.SearchItem searchItem) {
        // 剪贴板格式
        final int format = PreferenceUtil.getClipboardFormat(getContext());
        final String select;
        // Format 1 copies only the name, format 2 only the URL, and 0 or any other value copies
        // "name:url".
        if (format == 0) {
            select = String.format("%s:%s", searchItem.itemName, searchItem.itemUrl);
        } else if (format == 1) {
            select = searchItem.itemName;
        } else if (format == 2) {
            select = searchItem.itemUrl;
        } else {
            select = String.format("%s:%s", searchItem.itemName, searchItem.itemUrl);
        }
        ClipboardHelper.copy(getContext(), select);
        WDIMEService.getInstance().onClipboardCopied();

        // The search runs from the end and matches by reference, so the index tracked is the
        // item's position in the adapter list; if the item is no longer in the list, nothing is
        // recorded or tracked.
        for (int i = resultAdapter.getItems().size() - 1; i >= 0; i--) {
            if (searchItem == resultAdapter.getItems().get(i)) {
                SelectionTracker.record(searchItem.itemId, 1);
                TrackUtil.trackEvent("select_goods", "index", i + "");
                break;
            }
        }
    }

    private void previewItem(SearchItemResponse.SearchItem searchItem) {
        // 拦截触摸事件
        lockTouch();
        // lockTouch runs first, so the tap that opened the preview cannot also scroll or select in
        // the list below it.
        detailView.setItem(searchItem);
        TrackUtil.trackEvent("goods_preview");
    }

    /**
     * Paged loader bound to refreshView2 and to the adapter's item list, which it fills in place;
     * the search keyword is kept in a field for every page request.
     */
    private class GoodsSearchLoader extends PagedLoader {
        private AddressApi itemApi = VapClient.getInstance().create(AddressApi.class);
        private String keyword = null;
        /**
         * Diff helper over resultList and resultAdapter: it snapshots the old list and dispatches
         * changes once the new list is in place.
         */
        private ItemDiffCallback<SearchItemResponse.SearchItem> differ = new ItemDiffCallback<SearchItemResponse.SearchItem>(resultList,
                resultAdapter) {
            // Two nulls count as the same item; two non-null items match only when both have
            // non-null, equal itemIds. Any other pair is treated as different, so items without an
            // id are always removed and inserted again.
            @Override
            protected boolean areItemsTheSame(SearchItemResponse.SearchItem oldItem, SearchItemResponse.SearchItem newItem) {
                boolean same = false;
                if (oldItem == null && newItem == null) {
                    same = true;
                } else if (oldItem != null && newItem != null && oldItem.itemId != null && newItem.itemId != null) {
                    same = oldItem.itemId.equals(newItem.itemId);
                }
                return same;
            }

            @Override
            protected boolean areContentsTheSame(SearchItemResponse.SearchItem oldItem, SearchItemResponse.SearchItem newItem) {
                // Two nulls are equal, two non-null items are compared with equals, and a null
                // against a non-null is never equal.
                return oldItem == null && newItem == null ? true : oldItem != null && newItem != null ? oldItem.equals(newItem) : false;
            }
        };

        public GoodsSearchLoader() {
            super(refreshView2, resultAdapter.getItems(), null);

            // The old list is copied into the differ before the loader changes it and compared
            // after, so one diff covers each data change.
            setDataListener(new DataListener() {
                @Override
                public void beforeDataChanged(List items) {
                    differ.setOldList(items);
                }

                @Override
                public void afterDataChanged(List items) {
                    differ.dispatchNewList(items);
                }
            });
            // The two flags are read together: the error view shows only once both are true,
            // checked on error and again on each data change.
            setStateListener(new StateListener() {
                private boolean isLoadFailed;
                private boolean isCacheEmpty;

                @Override
                public void onLoadStart(int type) {
                    if (type == 1) {
                        emptyView.setState(0);
                        errorView.show(false);
                        isLoadFailed = false;
                        isCacheEmpty = isEmpty() ? false : true;
                    }
                }

                @Override
                public void onLoadFinish(int type, boolean isFailed, boolean isEmpty) {
                    // A failed load of type 1 sets the empty view to state 2.
                    if (type == 1 && isFailed) {
                        emptyView.setState(2);
                    }
                }

                @Override
                public void onLoadError(int type) {
                    if (type == 1) {
                        isLoadFailed = true;
                    }
                    if (isLoadFailed && isCacheEmpty) {
                        errorView.show(true);
                    }
                }

                @Override
                public void onLoadCancel(int type) {

                }

                @Override
                public void onDataChanged(int type, boolean isEmpty, boolean hasMore) {
                    if (type == 1) {
                        isCacheEmpty = isEmpty;
                    }

                    if (isLoadFailed && isCacheEmpty) {
                        errorView.show(true);
                    }
                }
            });
        }

        /**
         * 重新加载关键字搜索结果
         *
         * @param keyword 搜索关键字
         */
        public void startSearch(String keyword) {
            // The keyword must be stored before the refresh, because loadPage reads it for every
            // page request.
            this.keyword = keyword;
            // The current items are snapshotted, cleared and diffed against the empty list, so old
            // results leave the list before the new first page arrives.
            differ.setOldList(resultAdapter.getItems());
            resultAdapter.getItems().clear();
            differ.dispatchNewList(resultAdapter.getItems());
            refreshView2.refresh(true);
        }

        /**
         * 重新加载数据
         *
         * @param isNewRefresh 是否为新加载
         */
        public void refresh(boolean isNewRefresh) {
            // true restarts loading from the first page, as the error view's retry does; false
            // asks for the next page.
            if (isNewRefresh) {
                differ.notifyChanged(true, 0, 0);
                refreshView2.refresh(true);
            } else {
                refreshView2.loadMore(false);
            }
        }

        @Override
        protected List parseList(String body) {
            try {
                // A null or empty body, or JSON that fails to parse as a list of SearchItem,
                // yields null rather than an exception.
                return body != null && !body.equals("") ? JSON.parseArray(body, SearchItemResponse.SearchItem.class) : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void loadPage(final int type, final int page) {
            final SearchItemRequest itemRequest = new SearchItemRequest();
            itemRequest.keyword = keyword;
            itemRequest.page = page;
            itemApi.searchItems(itemRequest, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // If reading either field throws, both stay at their defaults: data null, and
                    // the flag passed to onPageLoaded becomes true.
                    String data = null;
                    Boolean hasMore = null;
                    try {
                        data = response.getString("data");
                        hasMore = response.getBoolean("end");
                    } catch (Exception ignored) {
                    }
                    GoodsSearchLoader.this.onPageLoaded(type, data, hasMore == null ? true : hasMore);
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    // Every failure status goes to onPageFailed with the same type, so the state
                    // listener above decides what to show.
                    GoodsSearchLoader.this.onPageFailed(type);
                }
            });

            // The event is sent as soon as the request is issued, not when it completes; page 1
            // counts as a refresh and any other page as a load more.
            TrackUtil.trackEvent(page == 1 ? "goodslist_refresh" : "goodslist_load_more");
        }
    }
}
