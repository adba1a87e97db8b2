/*
 * A horizontal goods list for the input method, filled page by page from a search API. init wires
 * it in order: the layout is inflated, the adapter and the inner SearchRefresher are built, then
 * the listeners are attached. Tab changes, retry, window attach and input changes all go through
 * the refresher. It sends the requests, parses the pages, applies item changes through an
 * ItemDiffer and drives the empty and error overlays from its state callbacks. copyItem and
 * previewItem handle the two actions on a row.
 */
package com.jalnelix.sword.ui.view.goods;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.ut.TrackablePage;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.refresh.HRefreshView;
import com.jalnelix.sword.refresh.ItemDiffer;
import com.jalnelix.sword.refresh.PagedRefresher;
import com.jalnelix.sword.ui.view.ToastHelper;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.ClipboardUtil;
import com.jalnelix.sword.util.ItemTracker;
import com.jalnelix.sword.util.SendTypePrefs;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.vap.request.SearchItemRequest;
import com.jalnelix.sword.vap.response.SearchItemResponse.SearchItem;
import com.jalnelix.ui.list.adapter.HeaderFooterAdapter;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.response.Response2;
import com.qualator.network.vap.core.VapClient;

import java.util.List;

/*
    商品列表
 */
public class WDIMEGoodsView extends GoodsLayout implements TrackablePage {
    /**
     * Public so that WDIMEGoodsLoginView can paint the same background.
     */
    public static final int backgroundColor = Color.parseColor("#FCFCFD");
    private HRefreshView refreshView;
    private RecyclerView recyclerView;
    private GoodsAdapter goodsAdapter;
    private SearchRefresher refresher;
    private WDIMEGoodsEmptyView emptyView;
    private WDIMEGoodsErrorView errorView;
    private WDIMEGoodsDetailView detailView;
    private WDIMEGoodsLoginView loginView;

    public WDIMEGoodsView(Context context) {
        super(context);
    }

    @Override
    public String getPageName() {
        return "goodsList";
    }

    @Override
    protected void init() {
        // super.init creates pageHelper and idleTimer before anything below runs; initListeners
        // must follow initAdapter because it attaches a listener to goodsAdapter.
        super.init();
        initViews();
        initAdapter();
        initListeners();
        Analytics.trackPage(this);
    }

    private void initViews() {
        setBackgroundColor(backgroundColor);
        inflate(getContext(), R.layout.view_goods, this);
        emptyView = (WDIMEGoodsEmptyView) findViewById(R.id.ime_goods_empty);
        errorView = (WDIMEGoodsErrorView) findViewById(R.id.ime_goods_error);
        detailView = (WDIMEGoodsDetailView) findViewById(R.id.ime_goods_detail);
        loginView = (WDIMEGoodsLoginView) findViewById(R.id.ime_goods_login);
        refreshView = (HRefreshView) findViewById(R.id.ime_goods_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ime_goods_rv);
    }

    private void initAdapter() {
        refreshView.setPendingPosition(3);

        // With no item animator, the row insertions and removals reported by the differ appear
        // without RecyclerView's default animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        goodsAdapter = new GoodsAdapter();
        View header = new View(getContext());
        // Header and footer are 5 dp spacers converted to pixels with the screen density; for
        // example, density 3 gives 15 px at each end of the horizontal list.
        header.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
        View footer = new View(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(new HeaderFooterAdapter(goodsAdapter).addHeader(header).addFooter(footer));

        // The refresher is built last because its constructor reads refreshView, goodsAdapter and
        // recyclerView.
        refresher = new SearchRefresher();
    }

    private void initListeners() {
        ((RadioGroup) findViewById(R.id.ime_goods_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A non-null tag marks a check made by reload itself, so that switching to the all
                // tab in code does not start a second load through changeTab.
                if (group.getTag() == null) {
                    // Each tab id maps to a type from 0 to 4 for changeTab; an unknown id does
                    // nothing.
                    switch (checkedId) {
                        case R.id.ime_goods_tab_all:
                            setTab(0);
                            break;
                        case R.id.ime_goods_tab_common:
                            setTab(1);
                            break;
                        case R.id.ime_goods_tab_discount:
                            setTab(2);
                            break;
                        case R.id.ime_goods_tab_new:
                            setTab(3);
                            break;
                        case R.id.ime_goods_tab_group:
                            setTab(4);
                            break;
                    }
                }
            }
        });
        goodsAdapter.setOnItemActionListener(new GoodsAdapter.OnItemActionListener() {
            @Override
            public void onCopy(SearchItem item) {
                copyItem(item);
            }

            @Override
            public void onPreview(SearchItem item) {
                previewItem(item);
            }
        });
        errorView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls setLoading(true), which marks the list as loading and releases the
                // refresh view.
                setRefreshing(true);
            }
        });
    }

    @Override
    protected void onWindowAttached() {
        super.onWindowAttached();
        // The refresh is posted only while connected. A reload follows only when
        // pageHelper.requireLogin(false) returns false and the idle timer reports expiry, so
        // reopening the panel before the timeout keeps the current list.
        scheduleRefresh();
        if (!pageHelper.requireLogin(false)) {
            if (idleTimer.isExpired()) {
                refresher.reload();
            }
        }
    }

    @Override
    public void onInputChanged(String before, String after) {
        // Any input change closes the detail card at once.
        detailView.bindItem(null);
        // An empty after value counts as logged out and shows the login prompt. Any other value
        // hides the prompt, reloads from the all tab and restarts the idle timer.
        boolean logined = !after.equals("");
        loginView.setLoginVisible(!logined);
        if (logined) {
            refresher.reload();
            idleTimer.reset();
        }
    }

    private void setTab(int type) {
        refresher.changeTab(type);
    }

    private void setRefreshing(boolean animated) {
        refresher.setLoading(animated);
    }

    private void copyItem(SearchItem item) {
        // Send types 0 and 3 both give "name:url", type 1 gives the name alone and type 2 the URL
        // alone; any other stored value keeps the "name:url" fallback built first. For example,
        // name "Tea" and URL "u" copy as "Tea:u" under type 0.
        int type = SendTypePrefs.getSendType(getContext());
        String text = item.itemName + ":" + item.itemUrl; // 打底内容
        switch (type) {
            case 0:
                // 发送商品名称+商品URL
                text = String.format("%s:%s", item.itemName, item.itemUrl);
                break;
            case 1:
                text = item.itemName;
                break;
            case 2:
                text = item.itemUrl;
                break;
            case 3:
                text = String.format("%s:%s", item.itemName, item.itemUrl);
                break;
        }
        ClipboardUtil.copy(getContext(), text);
        WDIMEService.getInstance().refreshInputView();

        // 埋点
        for (int index = goodsAdapter.getItems().size() - 1; index >= 0; index--) {
            SearchItem item2 = goodsAdapter.getItems().get(index);
            // The backward search matches the same object by reference, not by equals, so the
            // event carries that row's position in the adapter's item list, which does not count
            // the header spacer. An item no longer in the list records nothing.
            if (item == item2) {
                ItemTracker.record(item.itemId, 1);
                Analytics.trackEvent("select_goods", "index", "" + index);
                break;
            }
        }
    }

    private void previewItem(SearchItem item) {
        // The rest of the current gesture stops reaching the list before the card slides in; the
        // next touch down lifts the block.
        blockTouch();
        detailView.bindItem(item);
        Analytics.trackEvent("goods_preview");
    }

    /**
     * A paged loader for the search API. sortKey and searchKey hold the current tab's filters and
     * are read by requestPage for every page, so a change takes effect on the next request.
     */
    private class SearchRefresher extends PagedRefresher {
        private VapService searchClient;
        private int sortKey;
        private int searchKey;
        private ItemDiffer<SearchItem> itemDiffer;

        public SearchRefresher() {
            super(refreshView, goodsAdapter.getItems(), null);
            searchClient = VapClient.getInstance().createService(VapService.class);
            sortKey = 0;
            searchKey = 0;
            // Two items count as the same row only when both have non-null, equal itemIds, or when
            // both items are null; items without an id never match. Contents are compared with
            // equals.
            itemDiffer = new ItemDiffer<SearchItem>(recyclerView, goodsAdapter) {
                @Override
                protected boolean areItemsTheSame(SearchItem oldItem, SearchItem newItem) {
                    if (oldItem == null && newItem == null) {
                        return true;
                    }
                    return oldItem != null && newItem != null && oldItem.itemId != null && newItem.itemId != null && oldItem.itemId.equals(newItem.itemId);
                }

                @Override
                protected boolean areContentsTheSame(SearchItem oldItem, SearchItem newItem) {
                    if (oldItem == null && newItem == null) {
                        return true;
                    }
                    return oldItem != null && newItem != null && oldItem.equals(newItem);
                }
            };
            // Page insertions and removals from the refresher are passed to the differ rather than
            // applied to the adapter directly.
            setDataListener(new DataListener() {
                @Override
                public void onRemove(List items) {
                    itemDiffer.removeItems(items);
                }

                @Override
                public void onInsert(List items) {
                    itemDiffer.insertItems(items);
                }
            });
            // Both callbacks below read this state: pageLoaded means the key-1 load has finished,
            // and showError means it should end on the error panel. Whichever of onFinish or
            // onResult runs once both are set shows the panel, so the order of those two calls
            // does not matter.
            setStateListener(new StateListener() {
                private boolean pageLoaded;
                private boolean showError;

                @Override
                public void onStart(int key) {
                    // A key-1 load resets both overlays. showError starts true only when the list
                    // is empty; onResult then replaces it with the request's own failure flag.
                    if (key == 1) {
                        emptyView.setMode(0);
                        errorView.setErrorVisible(false);
                        pageLoaded = false;
                        // 有内容时加载失败不显示
                        showError = !hasItems();
                    }
                }

                @Override
                public void onSuccess(int key, boolean succeed, boolean interrupted) {
                    // After a successful key-1 load the empty overlay follows the tab: mode 1 when
                    // the all tab is checked, mode 2 for any other tab.
                    if (key == 1 && succeed) {
                        RadioButton checkedTab = (RadioButton) findViewById(R.id.ime_goods_tab_all);
                        if (checkedTab.isChecked()) {
                            // 空时全部无数据
                            emptyView.setMode(1);
                        } else {
                            // 空时分类无数据
                            emptyView.setMode(2);
                        }
                    }
                }

                @Override
                public void onFinish(int key) {
                    if (key == 1) {
                        pageLoaded = true;
                    }
                    if (pageLoaded && showError) {
                        errorView.setErrorVisible(true);
                    }
                }

                @Override
                public void onCancel(int key) {
                    // ignore
                }

                @Override
                public void onResult(int key, boolean failed, boolean fresh) {
                    if (key == 1) {
                        // Example: an empty list whose key-1 request fails keeps showError true,
                        // so the error panel appears once onFinish has set pageLoaded; if the
                        // request succeeds, showError becomes false and the panel stays hidden.
                        showError = failed;
                    }
                    if (pageLoaded && showError) {
                        errorView.setErrorVisible(true);
                    }
                }
            });
        }

        public void reload() {
            // The tag makes the checked-change listener skip this check made in code, so reload
            // does not also run changeTab(0); it is cleared right after.
            findViewById(R.id.ime_goods_tabs).setTag(new Object());
            ((RadioButton) findViewById(R.id.ime_goods_tab_all)).setChecked(true);
            findViewById(R.id.ime_goods_tabs).setTag(null);
            // Both keys go back to the unfiltered search, matching the all tab that was just
            // checked.
            sortKey = 0;
            searchKey = 0;
            trackRequest("IME_GOODS0 " + pageHelper.getPageId());
            // The differ is told which rows leave before the list is emptied; the insert call then
            // passes the now-empty list.
            itemDiffer.removeItems(goodsAdapter.getItems()); // 先移除
            goodsAdapter.getItems().clear();
            itemDiffer.insertItems(goodsAdapter.getItems()); // 再插入
            refreshView.tryRelease(false);
        }

        public void changeTab(int type) {
            boolean pullIn;
            // Each type maps to a searchKey: 0→0, 1→3, 2→1, 3→2, 4→4, and sortKey is always 0. An
            // unknown type keeps both keys and follows the pull-in path.
            switch (type) {
                case 0:
                    // 全部
                    sortKey = 0;
                    searchKey = 0;
                    pullIn = true;
                    break;
                case 1:
                    // 常卖
                    sortKey = 0;
                    searchKey = 3;
                    pullIn = true;
                    break;
                case 2:
                    // 折扣
                    sortKey = 0;
                    searchKey = 1;
                    pullIn = false;
                    break;
                case 3:
                    // 新品
                    sortKey = 0;
                    searchKey = 2;
                    pullIn = true;
                    break;
                case 4:
                    // 拼团
                    sortKey = 0;
                    searchKey = 4;
                    pullIn = false;
                    break;
                default:
                    pullIn = true;
                    break;
            }
            // Types 0, 1 and 3 keep the rows, track a request named after the type and page id,
            // and set the differ's load state. Types 2 and 4 pass null to trackRequest and empty
            // the list. Example: type 2 sets searchKey 1, removes every row, then releases the
            // refresh view.
            if (pullIn) {
                trackRequest("IME_GOODS" + type + " " + pageHelper.getPageId());
                itemDiffer.setLoadState(true, 0, 0);
            } else {
                trackRequest(null);
                itemDiffer.removeItems(goodsAdapter.getItems()); // 先移除
                goodsAdapter.getItems().clear();
                itemDiffer.insertItems(goodsAdapter.getItems()); // 再插入
            }
            refreshView.tryRelease(true);
        }

        /**
         * pullIn true marks the differ as loading and releases the refresh view, as a pull-in tab
         * change does; false calls triggerRefresh(false) instead.
         */
        public void setLoading(boolean pullIn) {
            if (pullIn) {
                itemDiffer.setLoadState(true, 0, 0);
                refreshView.tryRelease(true);
            } else {
                refreshView.triggerRefresh(false);
            }
        }

        /**
         * Null or empty text, or JSON that does not parse into SearchItem objects, yields null
         * instead of a list.
         */
        @Override
        protected List parseResponse(String text) {
            List items = null;
            try {
                if (text != null && !text.equals("")) {
                    items = JSON.parseArray(text, SearchItem.class);
                }
            } catch (Exception e) {
                // ignored
            }
            return items;
        }

        @Override
        protected void requestPage(final int requestId, int index) {
            // 搜索商品
            SearchItemRequest req = new SearchItemRequest();
            req.sortKey = sortKey;
            req.searchKey = searchKey;
            req.page = index;
            // The page data and end flag are read from the JSON result. A missing or unreadable
            // end flag becomes true, so the page is reported as the last one, and a missing data
            // string reaches parseResponse as null.
            searchClient.search(req, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    String data = null;
                    Boolean end = null;
                    try {
                        data = result.getString("data");
                        end = result.getBoolean("end");
                    } catch (Exception e) {
                        // ignored
                    } finally {
                        if (end == null) {
                            end = true;
                        }
                    }
                    onPageLoaded(requestId, data, end);
                }

                @Override
                public void onFailure(Status status, Response2 response2) {
                    // Failures of a request that is no longer current are ignored. Status code 2
                    // asks pageHelper for a login; any other failure, including a null status,
                    // shows a toast.
                    if (isCurrentRequest(requestId)) {
                        if (status != null && status.getCode() == 2) {
                            pageHelper.requireLogin(true);
                        } else {
                            ToastHelper.show("网络开小差");
                        }
                    }
                }
            });
            // Logged when the request is sent, not when it returns: page 1 counts as a refresh and
            // any later page as load-more.
            Analytics.trackEvent(index == 1 ? "goodslist_refresh" : "goodslist_load_more");
        }
    }
}
