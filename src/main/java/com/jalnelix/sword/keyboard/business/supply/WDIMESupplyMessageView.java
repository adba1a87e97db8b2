/*
 * Shows supply messages in a horizontal, refreshable list whose pages come from the server five at
 * a time and are filtered to additionType 1 and 2. onInit builds the views, then the adapter with
 * 5 dp spacer views at both ends, then the MessageListLoader. That order must hold, because the
 * loader's constructor reads refreshView, recyclerView and the adapter's item list. The loader
 * writes into the same list the adapter shows, and a diff helper snapshots that list before each
 * update and applies it after. Signing in, showing while signed in with badge 11 set, or clearing
 * data resets the list under a cache key built from the user id.
 */
package com.jalnelix.sword.keyboard.business.supply;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.BadgeManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.ListMsgRequest;
import com.jalnelix.sword.common.util.vap.request.RetailItemRequest;
import com.jalnelix.sword.common.util.vap.response.ListMsgResponse.MsgItem;
import com.jalnelix.sword.common.util.vap.response.RetailItemResponse;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;

public class WDIMESupplyMessageView extends SupplyMessageLayout {
    private RefreshView refreshView;
    private RecyclerView recyclerView;
    private WDIMESupplyMessageAdapter adapter;
    /**
     * Built last in setupList. onLoginChanged, onClearData and onRetry all go through it, so none
     * of them may run before onInit.
     */
    private WDIMESupplyMessageView.MessageListLoader messageLoader;

    public WDIMESupplyMessageView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        // initViews has to come first because setupList uses refreshView and recyclerView, and
        // bindAdapterListeners needs the adapter that setupList creates.
        super.onInit();
        this.initViews();
        this.setupList();
        this.bindAdapterListeners();
    }

    private void initViews() {
        this.inflate(this.getContext(), R.layout.view_supply_msg, this);
        this.refreshView = (RefreshView) this.findViewById(R.id.ime_msg_refresh);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.ime_msg_rv);
    }

    private void setupList() {
        this.refreshView.setTargetPosition(3);
        // With no item animator, the diff helper's updates and the full redraws after button
        // actions change rows without animation.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new WDIMESupplyMessageAdapter();
        View header = new View(this.getContext());
        // Spacer width is 5 dp converted to pixels and truncated, and its height fills the list.
        // At density 2.0 it is 10 px; at 1.5 it is 7.5, cast down to 7.
        header.setLayoutParams(new ViewGroup.LayoutParams((int)(5.0F * this.getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
        View footer = new View(this.getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams((int)(5.0F * this.getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
        // The recycler gets the header/footer wrapper, while the listeners, the loader and the
        // diff helper keep working with the inner adapter and its item list.
        this.recyclerView.setAdapter((new HeaderFooterAdapter(this.adapter)).addHeaderView(header).addFooterView(footer));
        this.messageLoader = new WDIMESupplyMessageView.MessageListLoader();
    }

    private void bindAdapterListeners() {
        this.adapter.setListener(new WDIMESupplyMessageAdapter.SupplyMessageListener() {
            @Override
            public void onButtonClick(MsgItem msgItem, boolean isShareButton, int position) {
                // The share button opens the share view for this message. The other button
                // requests the retail item for its itemID and keeps the row position, so that only
                // that row is marked on success.
                if (isShareButton) {
                    showMessageShare(msgItem, 4);
                    AnalyticsManager.trackClick("supply_message_share");
                } else {
                    requestAgentItem(msgItem.itemID, position);
                }
            }

            @Override
            public void onItemClick(MsgItem msgItem) {
                showMessageDetail(msgItem, 3);
                AnalyticsManager.trackClick("supply_message_click");
            }
        });
    }

    /**
     * On success it marks the button at the position captured at click time and redraws. On
     * failure it shows the status message as alert 5, calls showAlert again with null two seconds
     * later, and redraws.
     */
    private void requestAgentItem(long itemId, final int position) {
        SwordVapApi apiClient = VapCore.getInstance().createService(SwordVapApi.class);
        RetailItemRequest request = new RetailItemRequest();
        request.itemId = itemId;
        apiClient.getRetailItem(request, new VapCallback<RetailItemResponse>() {
            @Override
            public void onSuccess(RetailItemResponse response) {
                // Redrawing the whole list afterwards is what makes the row marked by
                // markButtonStatus appear.
                adapter.markButtonStatus(position);
                adapter.notifyDataSetChanged();
                CustomToast.show(getContext(), "代理成功，请开始分享");
            }

            @Override
            public void onFailure(Status status, VapError error) {
                showAlert(status.getMessage(), 5);
                // The delayed call runs on this view's message queue after 2000 ms and passes null
                // for the same alert id.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(null, 5);
                    }
                }, 2000L);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        this.showMessageShare(null, 4);
        if (WDIMELoginManager.isLoggedIn() && BadgeManager.hasBadge(this.getContext(), Integer.valueOf(11))) {
            this.onLoginChanged(true);
        }

    }

    @Override
    protected void onLoginChanged(boolean login) {
        super.onLoginChanged(login);
        // Detail and share views are given null on every change, whether signing in or out.
        this.showMessageDetail(null, 3);
        this.showMessageShare(null, 4);
        // The login prompt is shown only when signed out.
        this.showLoginPrompt(!login, 6);
        if (login) {
            this.messageLoader.resetList();
            // The badge is cleared once the signed-in list has been reset, so the next show will
            // not refresh again.
            BadgeManager.removeBadge(this.getContext().getApplicationContext(), Integer.valueOf(11));
        }

    }

    @Override
    protected void onClearData() {
        super.onClearData();
        this.messageLoader.resetList();
    }

    @Override
    public void onRetry() {
        this.messageLoader.setRefreshing(true);
    }

    /**
     * Pages the message list into the adapter's own item list. The list callback brackets each
     * update with diff helper snapshots, and a page listener drives the empty and error views.
     */
    private class MessageListLoader extends PagedLoader {
        private SwordVapApi apiClient = VapCore.getInstance().createService(SwordVapApi.class);
        private RecyclerDiffHelper<MsgItem> diffHelper;

        public MessageListLoader() {
            // The adapter's list instance is handed to the loader, so loaded items land directly
            // in what the adapter shows.
            super(refreshView, adapter.getItems(), null);
            // Rows match by message id and their contents always count as equal. A reloaded
            // message with the same id but changed fields is therefore not reported as changed.
            this.diffHelper = new RecyclerDiffHelper(recyclerView, adapter) {
                @Override
                protected boolean areContentsTheSame2(Object o1, Object o2) {
                    return this.isSameContent((MsgItem)o1, (MsgItem)o2);
                }

                @Override
                protected boolean areItemsTheSame2(Object o1, Object o2) {
                    return this.isSameItem((MsgItem)o1, (MsgItem)o2);
                }

                // Two nulls match and equal non-null ids match. A null item, or a null id on
                // either side, never matches, so two messages that both lack an id count as
                // different.
                protected boolean isSameItem(MsgItem data1, MsgItem data2) {
                    boolean result = false;
                    if (data1 == null && data2 == null) {
                        result = true;
                    } else if (data1 != null && data2 != null && data1.id != null && data2.id != null) {
                        result = data1.id.equals(data2.id);
                    }

                    return result;
                }

                protected boolean isSameContent(MsgItem data, MsgItem other) {
                    return true;
                }
            };
            // addOldItems must see the list before the loader changes it and applyNewItems after,
            // or the diff would compare the new list with itself.
            this.setCallback(new PagedLoader.ListCallback() {
                @Override
                public void onBeforeUpdate(List data) {
                    MessageListLoader.this.diffHelper.addOldItems(data);
                }

                @Override
                public void onAfterUpdate(List data) {
                    MessageListLoader.this.diffHelper.applyNewItems(data);
                }
            });
            this.addListener(new PagedLoader.PageListener() {
                // cancelled means a first-page refresh was cancelled while signed in; pending
                // means nothing has been shown yet. Both are reset at each first-page refresh
                // start, and the error view needs both.
                private boolean cancelled;
                private boolean pending;

                @Override
                public void onRefreshStart(int page) {
                    if (page == 1) {
                        // A new first-page refresh hides the empty and error views left from the
                        // previous attempt.
                        showEmptyView(false, 1);
                        showErrorView(false, 2);
                        this.cancelled = false;
                        // With no cache, nothing is shown until a cached first page with items
                        // arrives.
                        this.pending = !MessageListLoader.this.hasCache();
                    }

                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean endReached) {
                    if (page == 1) {
                        // Only an empty first page shows the empty view; empty later pages leave
                        // it alone.
                        if (empty) {
                            showEmptyView(true, 1);
                        }

                    }
                }

                @Override
                public void onRefreshCancelled(int page) {
                    // Cancellations while signed out change neither flag nor any view.
                    if (WDIMELoginManager.isLoggedIn()) {
                        if (page == 1) {
                            // Only a first-page cancellation sets the flag. A later-page
                            // cancellation still shows the error if the flag was set earlier in
                            // this cycle.
                            this.cancelled = true;
                        }

                        // The error view appears only after a cancelled first page while nothing
                        // is shown.
                        if (this.cancelled && this.pending) {
                            showErrorView(true, 2);
                        }

                    }
                }

                @Override
                public void onLoadMoreStart(int page) {
                }

                @Override
                public void onLoadMoreFinished(int page, boolean empty, boolean endReached) {
                    // With no cache, pending starts true, and a cancelled first refresh sets
                    // cancelled and shows the error view. If a page-1 load-more then finishes with
                    // items, pending becomes false, so a later cancellation no longer shows it.
                    if (page == 1) {
                        this.pending = empty;
                    }

                    if (this.cancelled && this.pending) {
                        showErrorView(true, 2);
                    }

                }
            });
        }

        public void resetList() {
            // The key includes the user id, so cached lists are kept apart by user, e.g. IME_MSG
            // 42 for id 42.
            this.setCacheKey("IME_MSG " + WDIMESupplyMessageView.this.getUserId());
            // Taking the snapshot before clearing lets the diff helper report the removed rows to
            // the recycler.
            this.diffHelper.addOldItems(adapter.getItems());
            adapter.getItems().clear();
            this.diffHelper.applyNewItems(adapter.getItems());
            refreshView.handleRelease(false);
        }

        public void setRefreshing(boolean refreshing) {
            if (refreshing) {
                this.diffHelper.scrollToPosition(true, 0, 0);
                refreshView.handleRelease(true);
            } else {
                refreshView.triggerLoad(false);
            }

        }

        @Override
        protected List parseItems(String cacheValue) {
            List<MsgItem> cache = new ArrayList<>();

            try {
                if (cacheValue != null && !cacheValue.equals("")) {
                    cache = JSON.parseArray(cacheValue, MsgItem.class);
                }
            } catch (Exception error) {
                // an unparsable cache is treated as empty
            }

            List<MsgItem> result = new ArrayList<>();

            // only supply message types 1 and 2 are shown
            for (int i = 0; i < cache.size(); ++i) {
                int msgAdType = cache.get(i).additionType;
                if (msgAdType == 1 || msgAdType == 2) {
                    result.add(cache.get(i));
                }
            }

            return result;
        }

        @Override
        protected void requestPage(final int requestId, int page) {
            ListMsgRequest request = new ListMsgRequest();
            // Loader pages start at 1 and server pages at 0, so page 1 asks for pageNum 0 and page
            // 3 for pageNum 2.
            request.pageNum = page - 1;
            request.pageSize = 5;
            // adTypes asks the server for the same two types that parseItems keeps.
            request.adTypes = "1,2";
            this.apiClient.listMessages(request, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    String cacheValue = null;
                    Integer pageTotal = null;
                    try {
                        // A missing list key leaves cacheValue null for applyRefreshResult. If
                        // reading the list throws, the page total is never read and stays null.
                        cacheValue = response.getString("list");
                        pageTotal = response.getInteger("pageTotal");
                    } catch (Exception error) {
                        // a missing or malformed page total counts as no more data
                    }

                    // only a page total of exactly 5 counts as more data
                    Boolean hasMore = pageTotal == null ? Boolean.FALSE
                            : (pageTotal.intValue() < 5 ? Boolean.FALSE
                            : (pageTotal.intValue() == 5 ? Boolean.TRUE : Boolean.FALSE));
                    // The third argument is the negation of hasMore: a total of 5 passes false,
                    // while 3, 7 or a missing total pass true.
                    MessageListLoader.this.applyRefreshResult(requestId, cacheValue, !hasMore);
                }

                @Override
                public void onFailure(Status status, VapError error) {
                    // Nothing is shown unless cancelRefresh accepts this request id. Status code 2
                    // then ends quietly, and any other failure, including a null status, shows the
                    // network toast.
                    if (MessageListLoader.this.cancelRefresh(requestId)) {
                        if (status != null && status.getCode() == 2) {
                            return;
                        }

                        CustomToast.show(WDIMESupplyMessageView.this.getContext(), "网络开小差");
                    }

                }
            });
        }
    }
}
