/*
 * Drives the keyboard's goods panel: a horizontal list of goods paged from the server, a row of
 * tabs that pick the search filter, and actions that output or share a tapped item. onInit builds
 * views, adapters and listeners in that order and then fetches the tab keys. The inner
 * GoodsRefresher pages items through searchItems under a per-tab, per-user cache key and diffs
 * each update into the adapter. Tapping an item's picture outputs a link, a card or a QR code,
 * depending on the stored send type. Tapping the item itself opens its detail view, or a share
 * guide once a share key is stored. Login changes, clearing data and retries all reset or restart
 * loading through the refresher.
 */
package com.jalnelix.sword.keyboard.business.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.AppInfo;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.SearchItemRequest;
import com.jalnelix.sword.common.util.vap.response.ListSearchKeyResponse;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.goods.guide.ShareGuide;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.GuidePreferences;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.util.share.PictureHandler;
import com.jalnelix.sword.keyboard.util.share.ShareCardGenerator;
import com.jalnelix.sword.keyboard.util.share.ShareHandlers;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;
import com.qualator.share.ShareChannelFactory;
import com.qualator.share.ShareInfo;
import com.qualator.share.api.ShareChannel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商品模块的入口View，显示商品列表、入口等
 */

public class WDIMEGoodsView extends GoodsLayout {

    /**
     * Used only for the tab-key request; GoodsRefresher creates its own service instance for
     * paging.
     */
    private SwordVapApi vapService;
    private GoodsRefresher refresher;//商品列表刷新实例类
    private WDIMEGoodsAdapter goodsAdapter;//商品列表适配器
    private GoodsTabAdapter tabAdapter;//商品列表tab项适配器

    private RefreshView refreshView;
    private RecyclerView goodsRecycler;//商品列表的RecyclerView
    private RecyclerView tabRecycler;//商品tab的RecyclerView

    /**
     * Sum of horizontal scroll in pixels since the last onShow, which resets it together with
     * scrollTriggered.
     */
    private int scrollOffset = 0;
    /**
     * Number of screen widths to scroll before the search guide appears; on a 1080 px wide screen
     * this gives 5 × 1080 = 5400 px.
     */
    private int pageThreshold = 5;
    /**
     * Set once the search guide has been shown, so it appears at most once per onShow.
     */
    private boolean scrollTriggered = false;
    /**
     * True only after tab index 0 is chosen, and it picks which empty view an empty first page
     * shows. It starts false, and resetAndReload leaves it unchanged.
     */
    private boolean allGoods = false;

    private String cacheDir;
    /**
     * Path of the latest QR image written by shareAsQrCode.
     */
    private String qrPath;

    /**
     * Set when the tab-key request fails so that the next onShow retries it; cleared on success.
     */
    private boolean pendingReload = false;

    public WDIMEGoodsView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        // initViews must come first because initAdapters uses the views it finds, and
        // loadSearchKeys needs the service and tab adapter created in initAdapters.
        super.onInit();
        initViews();
        initAdapters();
        bindListeners();
        loadSearchKeys();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_goods, this);
        refreshView = (RefreshView) findViewById(R.id.ime_goods_refresh);
        goodsRecycler = (RecyclerView) findViewById(R.id.ime_goods_rv);
        tabRecycler = (RecyclerView) findViewById(R.id.rec_goods_tab);
        // Falls back to the application context when the view has none; shareAsQrCode keeps its QR
        // images in this subfolder.
        cacheDir = AndroidUtils.getCacheDirPath(getContext() == null ? AppInfo.getApplication() : getContext()) + "/wdime_qr_cache";
    }

    private void initAdapters() {
        refreshView.setTargetPosition(3);
        goodsRecycler.setItemAnimator(null);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        goodsAdapter = new WDIMEGoodsAdapter();

        View headerView = new View(getContext());
        // Header and footer are blank 5 dp spacers at the two ends of the list; at density 3 each
        // one is 15 px wide.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        headerView.setLayoutParams(params);
        View footerView = new View(getContext());
        ViewGroup.LayoutParams footParams = new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        footerView.setLayoutParams(footParams);

        goodsRecycler.setAdapter(new HeaderFooterAdapter(goodsAdapter).addHeaderView(headerView).addFooterView(footerView));
        // Must be created after goodsAdapter exists, because the refresher's field initializer and
        // constructor read goodsRecycler, goodsAdapter and refreshView.
        refresher = new GoodsRefresher();

        tabRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabAdapter = new GoodsTabAdapter(new GoodsTabAdapter.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                refresher.switchSortTab(index);
            }
        });
        tabRecycler.setAdapter(tabAdapter);

        vapService = VapCore.getInstance().createService(SwordVapApi.class);
        goodsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only counts while the guide has not been shown during this visit and the user
                // has never opened the goods search.
                if (!scrollTriggered && !GuidePreferences.isGoodsSearchUsed(getContext())) {
                    scrollOffset += dx;
                    // dx is signed, so scrolling back reduces the sum, and abs lets a long scroll
                    // in either direction trigger the guide.
                    if (Math.abs(scrollOffset) >= getContext().getResources().getDisplayMetrics().widthPixels * pageThreshold) {
                        showSearchGuide(true, 6);
                        scrollTriggered = true;
                    }
                }
            }
        });
    }

    private void bindListeners() {
        goodsAdapter.setListener(new WDIMEGoodsAdapter.GoodsActionListener() {
            @Override
            public void onLinkClick(SearchItemResponse.SearchItem item) {
                handleItemAction(item);
                AnalyticsManager.trackClick("goodslist_output");
            }

            @Override
            public void onItemClick(SearchItemResponse.SearchItem item) {
                shareGoods(item);
                AnalyticsManager.trackClick("goods_share");
            }
        });

        findViewById(R.id.ime_goods_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking search as used also stops the scroll-triggered search guide from
                // appearing again.
                GuidePreferences.markGoodsSearchUsed(getContext());
                // 跳转商品搜索页
                WDIMESearchInputView imeSearchInputView = new WDIMESearchInputView(getContext().getApplicationContext(), false, 0, null);
                WDIMEService.getInstance().addToDragLayer(imeSearchInputView);
                AnalyticsManager.trackClick("goods_search");
            }
        });
    }

    /**
     * 展示时若上次加载失败则重新加载tabKey，并重置滑动状态
     */
    @Override
    public void onShow() {
        super.onShow();
        if (pendingReload) {
            pendingReload = false;
            loadSearchKeys();
        }
        scrollTriggered = false;
        scrollOffset = 0;
    }

    private void loadSearchKeys() {
        vapService.listSearchKeys(new VapCallback<ListSearchKeyResponse>() {
            @Override
            public void onSuccess(ListSearchKeyResponse listSearchKeyResponse) {
                // The tabs come straight from the response's data field, and clearing
                // pendingReload stops onShow from fetching again.
                tabAdapter.setTabs(listSearchKeyResponse.data);
                pendingReload = false;
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                // A failure with status code 2 is silent, while a null status or any other code
                // shows the network toast. Either way the fetch is retried on the next onShow.
                if (status == null || status.getCode() != 2) {
                    CustomToast.show(getContext(), "网络开小差");
                }
                pendingReload = true;
            }
        });
    }

    @Override
    protected void onLoginChanged(boolean login) {
        super.onLoginChanged(login);
        // Closes any open detail view and shows the login view only when signed out.
        showDetailView(null, 3);
        showLoginView(!login, 4);
        // On login the guide mask may be shown, the list is reset to tab 0 and reloaded, and the
        // tab keys are fetched; resetAndReload also calls loadSearchKeys, so the keys are
        // requested twice here.
        if (login) {
            if (canShowGoodsGuide()) {
                showGuideMask(true, 5);
            }
            refresher.resetAndReload();
            loadSearchKeys();
        }
    }

    @Override
    protected void onClearData() {
        super.onClearData();
        // Clears the list and cache key so the next user starts from the default tab.
        refresher.resetAndReload();
    }

    @Override
    public void onRetry() {
        // Scrolls back to the first item and restarts the refresh through setRefreshing.
        refresher.setRefreshing(true);
    }

    /**
     * 处理点击商品输出到编辑框事件
     * 1.商品图片点击出链
     * 2.商品图片点击出卡片
     * 3.商品图片点击出二维码
     */
    private void handleItemAction(SearchItemResponse.SearchItem item) {
        // Send type 0 outputs a link, 1 shares a card and 2 shares a QR code, the same values the
        // share guide's confirm button stores. Any other value outputs nothing and records no
        // analytics.
        int style = ImeUserConfig.getPicClickSendType(getContext());
        if (style == 0) { //商品图片点击出链
            int type = ImeUserConfig.getShopInfoContent(getContext());
            String text;
            // Type 0 and any unknown type give name:url, so name Cup with url u gives Cup:u. Type
            // 1 gives only the name, and type 2 only the URL.
            if (type == 0) {
                text = String.format("%s:%s", item.itemName, item.itemUrl);
            } else if (type == 1) {
                text = item.itemName;
            } else if (type == 2) {
                text = item.itemUrl;
            } else {
                text = String.format("%s:%s", item.itemName, item.itemUrl);
            }

            // Only types 1 and 2 can be skipped here, when the chosen field is null or empty. The
            // formatted text is never empty, because a null field prints as null, giving
            // null:null.
            if (!TextUtils.isEmpty(text)) {
                KeyboardOutput.outputShopText(getContext(), text);
                WDIMEService.getInstance().onStateChanged();
            }
            AnalyticsManager.trackClickWithParams("goods_pic_click_type", new String[]{"type", "link"});
        } else if (style == 1) {
            shareAsCard(item);
            AnalyticsManager.trackClickWithParams("goods_pic_click_type", new String[]{"type", "card"});
        } else if (style == 2) {
            if (item != null) {
                shareAsQrCode(item);
            }
            AnalyticsManager.trackClickWithParams("goods_pic_click_type", new String[]{"type", "qrcode"});
        }
    }

    /**
     * 点击商品图片生成发送卡片
     */
    private void shareAsCard(SearchItemResponse.SearchItem item) {
        // A URL containing .gif is shared as a still card through the share channel of type 1
        // instead of through the ShareAction builder.
        if (isGifUrl(item.imgHead)) {
            shareAnimatedCard(item, item.imgHead, 1);
        } else {
            new ShareAction.Builder(getContext())
                    //商品ID
                    .setTitle(item.itemId)
                    //商品图片
                    .setImageUrl(item.imgHead)
                    //点击卡片跳转连接
                    .setJumpUrl(item.itemUrl)
                    //商品名称
                    .setContent(item.itemName)
                    //分享文案
                    .setDescription(String.format("这个商品还不错，分享给你！", item.price))
                    .build()
                    .shareToWechat();
        }
    }

    /**
     * Downloads the GIF on a new thread, draws one frame into a bitmap the size of the GIF, and
     * posts the share to the main looper. There the channel for type is given the item's name, URL
     * and the bitmap as thumbnail. Any failure, including a stream Movie cannot decode, is only
     * printed, so nothing is shared and no toast appears.
     */
    private void shareAnimatedCard(final SearchItemResponse.SearchItem item, String url, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL decodeUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) decodeUrl.openConnection();
                    InputStream inputStream = connection.getInputStream();
                    Movie movie = Movie.decodeStream(inputStream);
                    final Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    movie.draw(canvas, 0, 0);
                    canvas.save();
                    inputStream.close();
                    // Hands the finished bitmap to the main looper, so the share channel is built
                    // and called off the download thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ShareChannelFactory factory = new ShareChannelFactory();
                            ShareChannel impl = factory.getChannel(type);
                            ShareInfo shareInfo = new ShareInfo();
                            shareInfo.description = "这个商品还不错，分享给你！";
                            shareInfo.title = item.itemName;
                            shareInfo.jumpUrl = item.itemUrl;
                            shareInfo.thumbImage = bitmap;
                            impl.share(getContext(), shareInfo, type);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Case-sensitive search anywhere in the string: a.gif?x=1 and a.gifts match, a.GIF does not,
     * and a null or empty URL is never a GIF.
     */
    private boolean isGifUrl(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            Pattern pattern = Pattern.compile("\\.gif");
            Matcher matcher = pattern.matcher(imgUrl);
            return matcher.find();
        }
        return false;
    }

    /**
     * Generates a QR card bitmap for the item and saves it into cacheDir. The file path then goes
     * to a picture share handler, or, when none is created, to the default handler's file share. A
     * null bitmap does nothing.
     */
    private void shareAsQrCode(SearchItemResponse.SearchItem item) {
        ShareCardGenerator cardGenerator = new ShareCardGenerator();
        cardGenerator.generate(getContext(), item, new ShareCardGenerator.ShareCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    try {
                        File file = new File(cacheDir);

                        if (!file.exists()) {//文件夹不存在则创建
                            // mkdir creates only the last folder, so the app cache directory must
                            // already exist; a failure throws to the outer catch, which shows the
                            // error toast.
                            if (!file.mkdir()) {
                                throw new IOException();
                            }
                        } else {
                            if (file.isDirectory()) {
                                File[] chFiles = file.listFiles();
                                // Once the folder holds 12 or more entries, all of them are
                                // deleted before the new file is written, which keeps the folder
                                // to about a dozen images.
                                if (chFiles.length > 11) {
                                    for (File chFile : chFiles) {
                                        chFile.delete();
                                    }
                                }
                            }
                        }
                        // The current time in milliseconds gives each save a file name distinct
                        // from earlier saves.
                        qrPath = cacheDir + "/qr" + System.currentTimeMillis() + ".png";
                        try {
                            // Saved at quality 90; a failed save is only printed, and the share
                            // below still runs with this path.
                            AndroidUtils.saveBitmapAsJpeg(bitmap, qrPath, 90);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(qrPath)) {
                            PictureHandler pictureHandler = ShareHandlers.createHandler(getContext().getApplicationContext());
                            // createHandler may return null; the default handler then shares the
                            // file itself.
                            if (pictureHandler != null) {
                                pictureHandler.shareImage(qrPath);
                            } else {
                                ShareHandlers.createDefaultHandler(getContext().getApplicationContext()).shareFile(new File(qrPath));
                            }
                        }
                    } catch (Exception e) {
                        // post runs the toast on the view's UI thread, whatever thread the
                        // callback arrives on.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.show(getContext(), "二维码图片生成出错，请稍后重试");
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final String msg) {
                // Null or empty messages are dropped, and others are shown as a toast on the UI
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            CustomToast.show(getContext(), msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 点击商品
     */
    private void shareGoods(SearchItemResponse.SearchItem item) {
        // The stored key picks the guide mode: friend_share gives 1 (card), link_share gives 0
        // (link) and qr_share gives 2 (QR code). A key equal to the empty string opens the detail
        // view. A null or unknown key shows no guide but is still marked.
        String key = ShareGuide.getCompletedShareKey(getContext());
        String emptyKey = "";
        if (TextUtils.equals(emptyKey, key)) {
            // 直接进入商品详情
            showDetailView(item, 3);
        } else {
            if (TextUtils.equals("friend_share", key)) {
                //卡片分享
                showShareGuide(1, 7);
            } else if (TextUtils.equals("link_share", key)) {
                //链接分享
                showShareGuide(0, 7);
            }else if (TextUtils.equals("qr_share", key)) {
                //二维码分享
                showShareGuide(2, 7);
            }
            // Runs for every key other than the empty string, whether or not a guide was shown.
            ShareGuide.markGoodsShareFirst(getContext());
        }
    }

    private class GoodsRefresher extends PagedLoader {
        /**
         * sortKey is 0 in every branch that sets it. searchKey is 0 for tab 0, and 3, 1, 2 or 5
         * for tabs 1, 2, 3 and 5.
         */
        private int sortKey = 0;
        private int searchKey = 0;
        private SwordVapApi goodsApi = VapCore.getInstance().createService(SwordVapApi.class);

        /**
         * Diffs the list around each change: callers snapshot with addOldItems, change the
         * adapter's list, then call applyNewItems.
         */
        private RecyclerDiffHelper<SearchItemResponse.SearchItem> itemDiffer =
                new RecyclerDiffHelper<SearchItemResponse.SearchItem>(goodsRecycler, goodsAdapter) {
                    @Override
                    protected boolean areItemsTheSame2(SearchItemResponse.SearchItem oldItem, SearchItemResponse.SearchItem newItem) {
                        return sameItem(oldItem, newItem);
                    }

                    @Override
                    protected boolean areContentsTheSame2(SearchItemResponse.SearchItem oldItem, SearchItemResponse.SearchItem newItem) {
                        return sameContent(oldItem, newItem);
                    }


                    // Items match by itemId. Two null items match, while a null item or a null id
                    // never matches anything.
                    protected boolean sameItem(SearchItemResponse.SearchItem oldItem, SearchItemResponse.SearchItem newItem) {
                        if (oldItem == null && newItem == null) {
                            return true;
                        }
                        if (oldItem == null || newItem == null || oldItem.itemId == null || newItem.itemId == null) {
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
                        // Content sameness relies on SearchItem's own equals.
                        return oldItem.equals(newItem);
                    }
                };

        public GoodsRefresher() {
            // The loader pages straight into the adapter's item list, so the loader and the
            // adapter share that list.
            super(refreshView, goodsAdapter.getItems(), null);
            setCallback(new ListCallback() {
                @Override
                public void onBeforeUpdate(List oldItems) {
                    itemDiffer.addOldItems(oldItems);
                }

                @Override
                public void onAfterUpdate(List newItems) {
                    itemDiffer.applyNewItems(newItems);
                }
            });
            addListener(new PageListener() {
                private boolean cancelled;
                private boolean pending;

                @Override
                public void onRefreshStart(int page) {
                    // A new first-page refresh hides the empty and error views, and sets pending
                    // to true when no cache exists.
                    if (page == 1) {
                        showEmptyView(null, 1);
                        showErrorView(false, 2);
                        cancelled = false;
                        pending = !hasCache();
                    }
                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean endReached) {
                    // An empty first page shows empty view 1 on tab 0 and empty view 2 on any
                    // other tab.
                    if (page == 1 && empty) {
                        if (allGoods) {
                            showEmptyView(1, 1);
                        } else {
                            showEmptyView(2, 1);
                        }
                    }
                }

                @Override
                public void onRefreshCancelled(int page) {
                    // The error view appears when the first page's refresh was cancelled and there
                    // was no cache, or when a first-page load-more later came back empty.
                    if (page == 1) {
                        cancelled = true;
                    }
                    if (cancelled && pending) {
                        showErrorView(true, 2);
                    }
                }

                @Override
                public void onLoadMoreStart(int page) {
                }

                @Override
                public void onLoadMoreFinished(int page, boolean empty, boolean endReached) {
                    if (page == 1) {
                        pending = empty;
                    }
                    if (cancelled && pending) {
                        showErrorView(true, 2);
                    }
                }
            });
        }

        /**
         * Returns to tab 0's keys and cache key; for user id 42 that is IME_GOODS0 42, the same
         * key switchSortTab(0) builds. The list is emptied through the differ so the adapter sees
         * the removal, then handleRelease(false) runs and the tab keys are fetched again.
         */
        public void resetAndReload() {
            sortKey = 0;
            searchKey = 0;

            setCacheKey("IME_GOODS0 " + getUserId());
            itemDiffer.addOldItems(goodsAdapter.getItems());

            goodsAdapter.getItems().clear();
            itemDiffer.applyNewItems(goodsAdapter.getItems());
            refreshView.handleRelease(false);
            loadSearchKeys();
        }

        public void switchSortTab(int index) {
            boolean reload = true;
            // Indexes 0, 1 and 3 reload under a per-tab cache key, while 2 and 5 drop the cache
            // key and clear the list first. Any other index keeps the current keys and allGoods
            // but still reloads under a cache key built from that index.
            switch (index) {
                case 0:
                    allGoods = true;
                    AnalyticsManager.trackClickWithParams("switch_search_button", new String[]{"name", "所有"});
                    sortKey = 0;
                    searchKey = 0;
                    break;
                case 1:
                    allGoods = false;
                    AnalyticsManager.trackClickWithParams("switch_search_button", new String[]{"name", "常用"});
                    sortKey = 0;
                    searchKey = 3;
                    break;
                case 2:
                    allGoods = false;
                    AnalyticsManager.trackClickWithParams("switch_search_button", new String[]{"name", "限时折扣"});
                    sortKey = 0;
                    searchKey = 1;
                    reload = false;
                    break;
                case 3:
                    allGoods = false;
                    AnalyticsManager.trackClickWithParams("switch_search_button", new String[]{"name", "上新"});
                    sortKey = 0;
                    searchKey = 2;
                    break;
                case 5:
                    allGoods = false;
                    reload = false;
                    AnalyticsManager.trackClickWithParams("switch_search_button", new String[]{"name", "单品营销"});
                    sortKey = 0;
                    searchKey = 5;
                    break;
            }

            if (reload) {
                setCacheKey("IME_GOODS" + index + " " + getUserId());
                itemDiffer.scrollToPosition(true, 0, 0);
            } else {
                // The list is cleared through the differ before the refresh, so the previous tab's
                // items do not stay on screen.
                setCacheKey(null);
                itemDiffer.addOldItems(goodsAdapter.getItems());
                goodsAdapter.getItems().clear();
                itemDiffer.applyNewItems(goodsAdapter.getItems());
            }
            refreshView.handleRelease(true);
        }

        public void setRefreshing(boolean refreshing) {
            if (refreshing) {
                itemDiffer.scrollToPosition(true, 0, 0);
                refreshView.handleRelease(true);
            } else {
                refreshView.triggerLoad(false);
            }
        }

        @Override
        protected List parseItems(String content) {
            List items = null;
            try {
                if (content == null || content.equals("")) {
                    return null;
                }
                items = JSON.parseArray(content, SearchItemResponse.SearchItem.class);
            } catch (Exception e) {
            }
            return items;
        }

        @Override
        protected void requestPage(final int requestId, final int page) {
            SearchItemRequest request = new SearchItemRequest();
            request.sortKey = sortKey;
            request.searchKey = searchKey;
            request.page = page;
            goodsApi.searchItems(request, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    String content = null;
                    Boolean end = null;
                    try {
                        content = jsonObject.getString("data");
                        // A missing end flag or any read error marks the response as the last
                        // page.
                        end = jsonObject.getBoolean("end");
                        if (end == null) {
                            end = true;
                        }
                    } catch (Exception e) {
                        end = true;
                    }

                    applyRefreshResult(requestId, content, end);
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    // The toast is shown only when cancelRefresh(requestId) returns true, and
                    // never for status code 2.
                    if (cancelRefresh(requestId)) {
                        if (status == null || status.getCode() != 2) {
                            CustomToast.show(getContext(), "网络开小差");
                        }
                    }
                }
            });
            // Page 1 is counted as a refresh and any later page as a load-more.
            AnalyticsManager.trackClick(page == 1 ? "goodslist_refresh" : "goodslist_load_more");
        }
    }
}
