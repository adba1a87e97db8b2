/*
 * Hosts a horizontal, paged list of message items, with empty, error, login, detail and share
 * overlays inflated from one layout. MsgListLoader requests pages of five items and keeps only
 * addition types 1 and 2. It also resets the unread count and sends a local broadcast whenever a
 * page holds items. Its state listener decides when the error view may show, based on whether data
 * was already present and whether the first page failed. Item taps go to the share panel or the
 * detail view, and account changes reload the list under a per-user cache key.
 */
package com.jalnelix.sword.ui.view.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.refresh.HRefreshView;
import com.jalnelix.sword.refresh.ListHelper;
import com.jalnelix.sword.refresh.ListLoader;
import com.jalnelix.sword.ui.view.ToastHelper;
import com.jalnelix.sword.ui.view.base.SwipeLayout;
import com.jalnelix.sword.ui.view.base.SwipeSupport;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.vap.request.ListMsgRequest;
import com.jalnelix.sword.vap.request.ResetMsgUnreadRequest;
import com.jalnelix.sword.vap.response.ListMsgResponse;
import com.jalnelix.ui.recycler.adapter.HeaderFooterAdapter;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.response.Response2;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.List;

public class WDIMEMsgView extends SwipeLayout implements SwipeSupport.SwipeHelper.SwipeListener{

    /**
     * Pull-to-refresh container driven by the loader through tryRelease and triggerRefresh.
     */
    private HRefreshView refreshView;

    private RecyclerView recyclerView;

    private WDIMEMsgEmptyView emptyView;

    private WDIMEMsgLoginView loginView;

    private WDIMEMsgErrorView errorView;

    private WDIMEMsgDetailView detailView;

    private WDIMEMsgShareView shareView;

    private SwipeSupport.SwipeHelper swipeHelper;

    /**
     * Its item list is the same list handed to the loader's constructor, so the loader and adapter
     * share one backing list.
     */
    private MsgAdapter msgAdapter;

    private MsgListLoader listLoader;

    public WDIMEMsgView(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters: the adapter is created in setupRecyclerView before setupListeners attaches to
     * it, and the loader constructor reads refreshView and the adapter, so views must be inflated
     * first.
     */
    private void init() {
        swipeHelper = new SwipeSupport.SwipeHelper(this);
        initViews();
        setupRecyclerView();
        setupListeners();
        swipeHelper.setLoginRequired(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_fx_msg, this);
        refreshView = (HRefreshView) findViewById(R.id.ime_msg_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ime_msg_rv);
        emptyView = (WDIMEMsgEmptyView) findViewById(R.id.ime_msg_empty);
        loginView = (WDIMEMsgLoginView) findViewById(R.id.ime_msg_login);
        errorView = (WDIMEMsgErrorView) findViewById(R.id.ime_msg_error);
        detailView = (WDIMEMsgDetailView) findViewById(R.id.ime_msg_detail);
        shareView = (WDIMEMsgShareView) findViewById(R.id.view_supply_msg_share);
    }

    private void setupRecyclerView() {
        refreshView.setPendingPosition(3);
        // With no item animator, the list helper's refresh and append redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        //添加头部空白View
        msgAdapter = new MsgAdapter();
        View foreView = new View(getContext());
        // 5 dp spacer at the start; for example, a density of 3 gives a width of 15 px. The footer
        // uses the same width at the end.
        foreView.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
        //底部留空白
        View endView = new View(getContext());
        endView.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
        // The header and footer wrap the adapter, so adapter positions and RecyclerView positions
        // differ by one header.
        recyclerView.setAdapter(new HeaderFooterAdapter(msgAdapter).addHeader(foreView).addFooter(endView));
        // Built last because its constructor reads msgAdapter.getItems() and refreshView.
        listLoader = new MsgListLoader();
    }

    private void setupListeners(){
        //“点击刷新”
        errorView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry scrolls back to the first item and refreshes, the same as
                // refreshList(true).
                requestMsgs(true);
            }
        });
        //监听档期列表点击事件
        msgAdapter.setItemListener(new MsgAdapter.ItemListener() {
            @Override
            public void onShare(ListMsgResponse.MsgItem item) {
                //链接分享、多图分享
                shareView.setData(item);
                // setData starts the link shortening before the panel shows; the share text may
                // still change after the panel appears.
                shareView.show2();
            }

            @Override
            public void onDetail(ListMsgResponse.MsgItem item) {
                // Other addition types do nothing on tap; parseMsgList already drops everything
                // except 1 and 2.
                if(item.additionType == 1){
                    //多图详情
                    detailView.bindMessages(item.imgs, item.text);
                }else if(item.additionType == 2){
                    //链接详情
                    detailView.bindLink(item.text, item.itemImg, item.itemTitle);
                }
            }
        });
    }

    @Override
    public void onAccountChanged(String oUid, String nUid) {
        // An empty new uid counts as logged out. nUid must not be null, because equals is called
        // on it.
        boolean loggedIn = !nUid.equals("");
        loginView.setLoginVisible(!loggedIn);
        if (loggedIn) {
            listLoader.reload();
        }
    }

    private void requestMsgs(boolean refresh) {
        listLoader.refreshList(refresh);
    }

    //档期列表数据获取
    private class MsgListLoader extends ListLoader{

        /**
         * Separate service instance from the share view; it serves both list paging and unread
         * reset.
         */
        private VapService msgService;

        private ListHelper<ListMsgResponse.MsgItem> listHelper;

        public MsgListLoader() {
            // Passes the adapter's own item list, so loader results and the adapter read the same
            // list.
            super(WDIMEMsgView.this.refreshView, WDIMEMsgView.this.msgAdapter.getItems(), null);
            msgService = VapClient.getInstance().create(VapService.class);
            // Rows are matched by id. A pair that is both null counts as the same row, a null item
            // or null id never matches, and isContentUpdated always returns true, so matched rows
            // are always treated as changed.
            listHelper = new ListHelper<ListMsgResponse.MsgItem>(recyclerView, msgAdapter) {
                @Override
                protected boolean isSameItem(ListMsgResponse.MsgItem oldItem, ListMsgResponse.MsgItem newItem) {
                    if (oldItem == null && newItem == null) {
                        return true;
                    } else if (oldItem == null || newItem == null || oldItem.id == null || newItem.id == null) {
                        return false;
                    } else {
                        return oldItem.id.equals(newItem.id);
                    }
                }

                @Override
                protected boolean isContentUpdated(ListMsgResponse.MsgItem oldItem, ListMsgResponse.MsgItem newItem) {
                    return true;
                }
            };
            // Page 1 results replace the list through refresh; later pages are appended.
            setDataListener(new DataListener() {
                @Override
                public void onDataRefresh(List results) {
                    listHelper.refresh(results);
                }

                @Override
                public void onDataLoadMore(List results) {
                    listHelper.append(results);
                }
            });
            // Keeps per-load flags so the error view shows only when the first page failed while
            // logged in and error display is allowed.
            setStateListener(new StateListener() {

                // Starts as "no data yet" at each first-page load; onLoadComplete replaces it with
                // the refreshing flag.
                private boolean showErrorAllowed;

                // Despite its name, set true only by a first-page load error, and cleared at each
                // first-page start.
                private boolean firstPageLoaded;

                @Override
                public void onLoadStart(int step) {
                    // Step 1 is the first page. Starting it resets the empty view, hides the error
                    // and clears the failure flag.
                    if (step == 1) {
                        emptyView.setState(0);
                        errorView.setErrorVisible(false);
                        firstPageLoaded = false;
                        showErrorAllowed = !MsgListLoader.this.hasData();
                    }
                }

                @Override
                public void onLoadCancel(int step) {
                }

                @Override
                public void onLoadResult(int step, boolean hasList, boolean hasMore) {
                    // Any first page with a list sets the empty view to state 1; other steps leave
                    // it as it is.
                    if (step == 1 && hasList) {
                        emptyView.setState(1);
                    }
                }

                @Override
                public void onLoadComplete(int step, boolean isRefreshing, boolean result) {

                    if (step == 1) {
                        showErrorAllowed = isRefreshing;
                    }
                    if (firstPageLoaded && showErrorAllowed) {
                        errorView.setErrorVisible(true);
                    }
                }

                @Override
                public void onLoadError(int step) {
                    // Logged-out errors are ignored here, since loadPage's failure path handles
                    // the login state.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        if (step == 1) {
                            firstPageLoaded = true;
                        }
                        if (firstPageLoaded && showErrorAllowed) {
                            errorView.setErrorVisible(true);
                        }
                    }
                }
            });
        }

        public void reload() {
            // Cache entries are keyed per user, so switching accounts never shows another user's
            // cached list.
            setCacheKey("IME_MSG " + swipeHelper.getUid());
            // Refreshes the helper with the current items, then empties that same shared list and
            // appends it. The list ends empty before tryRelease(false) starts a fresh load.
            listHelper.refresh(msgAdapter.getItems());
            msgAdapter.getItems().clear();
            listHelper.append(msgAdapter.getItems());
            refreshView.tryRelease(false);
        }

        /**
         * true scrolls to position 0 and releases the refresh with scrolling; false triggers a
         * refresh without it.
         */
        public void refreshList(boolean scrollTop) {
            if (scrollTop) {
                listHelper.scrollToPosition(true, 0, 0);
                refreshView.tryRelease(true);
            } else {
                refreshView.triggerRefresh(false);
            }
        }

        //重置未读标识
        private void resetUnread(long accountId){
            // Sent whenever a parsed page has items, so it can run once per loaded page. Success
            // sends the local "fx_msg_update" broadcast.
            ResetMsgUnreadRequest request = new ResetMsgUnreadRequest();
            request.accountId = accountId;
            msgService.resetMsgUnread(request, new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Intent intent = new Intent();
                    intent.setAction("fx_msg_update");
                    LocalBroadcastManager.getInstance(WDIMEMsgView.this.getContext()).sendBroadcast(intent);
                }

                @Override
                public void onFailure(Status status, Response2 response2) {
                    Log.e("resetUnread", status.getMessage());
                }
            });
        }

        @Override
        protected List parseMsgList(String msgJson) {
            // Null, empty or unparsable JSON leaves this empty list, so the method returns an
            // empty list instead of throwing.
            List<ListMsgResponse.MsgItem> msgItems = new ArrayList<>();
            try {
                if (msgJson != null && !msgJson.equals("")) {
                    msgItems = JSON.parseArray(msgJson, ListMsgResponse.MsgItem.class);
                }
            } catch (Exception e) {
            }
            List<ListMsgResponse.MsgItem> items= new ArrayList<>();
            for (int i = 0; i < msgItems.size(); i++) {
                int type = msgItems.get(i).additionType;
                // Keeps only types 1 and 2, matching the adTypes filter in the request and the two
                // detail layouts.
                if (type == 1 || type == 2) {
                    items.add(msgItems.get(i));
                }
            }
            //拉取档期后重置档期未读数
            if (items.size() > 0) {
                // The first kept item's accountId stands for the whole page.
                resetUnread(items.get(0).accountId);
            }
            return items;
        }

        @Override
        protected void loadPage(final int token, int page) {
            ListMsgRequest msgRequest = new ListMsgRequest();
            //设置请求页数
            msgRequest.pageNum = page - 1;
            // Fixed page size of 5; the hasMore test below compares against the same value.
            msgRequest.pageSize = 5;
            // Asks the server for types 1 and 2 only; parseMsgList filters again on the client.
            msgRequest.adTypes="1,2";
            msgService.listMsg(msgRequest, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject msgs) {
                    boolean hasMore;
                    String msgList = null;
                    Integer pageTotal;
                    //获取档期列表
                    try {
                        msgList = msgs.getString("list");
                        pageTotal = msgs.getInteger("pageTotal");
                    } catch (Exception e) {
                        // A malformed response is completed with whatever list text was read
                        // (possibly null) and the last flag set to true.
                        loadComplete(token, msgList, true);
                        return;
                    }
                    int realCount = pageTotal != null ? pageTotal : 0;
                    int pageSizeCount = 5;
                    // More pages are assumed only when pageTotal is exactly 5: 3 gives false, 5
                    // gives true, 7 gives false, and null gives false.
                    hasMore = pageTotal != null ? (realCount < pageSizeCount ? false : realCount == pageSizeCount) : false;
                    // The loader receives the negation, so it gets true when this was the last
                    // page.
                    loadComplete(token, msgList, !hasMore);
                }

                @Override
                public void onFailure(Status status, Response2 response2) {
                    //请求失败显示提示文字
                    if (isCurrentRequest(token)) {
                        // Only the current request reacts. Status code 2 switches the swipe helper
                        // into login-required mode, and every other failure shows a network toast.
                        if (status != null && status.getCode() == 2) {
                            swipeHelper.setLoginRequired(true);
                        } else {
                            ToastHelper.show("网络开小差");
                        }
                    }
                }
            });
        }
    }

}
