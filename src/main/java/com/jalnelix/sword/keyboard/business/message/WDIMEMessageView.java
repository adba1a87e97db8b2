/*
 * The message page puts a RefreshView around a RecyclerView whose adapter holds news rows, and
 * loads them in pages of five through the news list service. A refresh resets to page 1 and
 * replaces the rows; load-more asks for the next page and appends. One NewsRequest object is
 * reused, so its page number carries over between calls. Every request first stores the current
 * time in SharedPreferences and sends the time stored before it. A counter makes each callback
 * skip its work once a newer refresh has started. Failures with code 2 show the login tip; other
 * failures show an error for 1.5 s.
 */
package com.jalnelix.sword.keyboard.business.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.BadgeManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.NewsRequest;
import com.jalnelix.sword.common.util.vap.response.NewsResponse;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;

import java.text.SimpleDateFormat;

/**
 * 消息页面
 */
public class WDIMEMessageView extends WDIMEMessageLayout implements RefreshView.LoadMoreListener,
        RefreshView.RefreshListener, WDIMErrorView.RetryListener {


    private RefreshView      refreshView;
    private RecyclerView     newsList;
    private WDIMEMessageAdapter adapter;

    /**
     * Increased only by onRefresh. Each callback records the value when it is created and does
     * nothing if the counter has moved on, so a response from an older refresh or load-more cannot
     * overwrite newer rows.
     */
    private int  requestId = 0;
    private SwordVapApi vapService;
    private NewsRequest newsRequest;

    public WDIMEMessageView(Context context) {
        super(context);
        vapService =  VapCore.getInstance().createService(SwordVapApi.class);
        // Created once and changed in place by each refresh and load-more, so page keeps the last
        // page number that loaded.
        newsRequest = new NewsRequest();
    }

    @Override
    public void onInit() {
        super.onInit();
        // The order matters: setupList uses refreshView, newsList and adapter, and initViews is
        // what sets them.
        initViews();
        initEmpty();
        setupList();
    }

    private void initEmpty() {
    }

    /**
     * 设置消息列表
     */
    private void setupList() {
        refreshView.setTargetPosition(3);
        newsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        View header = new View(getContext());
        // Spacers are 5 dp tall, turned into pixels by density: at density 3.0 that is (int)15.0 =
        // 15 px, and at 1.5 it is (int)7.5 = 7 px.
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                          (int) (getContext().getResources().getDisplayMetrics().density * 5)));
        View footer = new View(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                          (int) (getContext().getResources().getDisplayMetrics().density * 5)));
        // The message adapter is wrapped so the spacers sit above and below the rows.
        newsList.setAdapter(new HeaderFooterAdapter(adapter).addHeaderView(header).addFooterView(footer));
        refreshView.setListeners(this, this);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_news, this);
        refreshView = (RefreshView) findViewById(R.id.refresh_news);
        newsList = (RecyclerView) findViewById(R.id.rec_news);
        adapter = new WDIMEMessageAdapter(this.getContext());
    }

    /**
     * 定位到列表头部
     */
    private void scrollToTop() {
        // A width of 0 means the view has not been laid out yet, so the scroll and release are
        // posted to run after layout.
        if (getWidth() > 0) {
            newsList.scrollToPosition(0);
            refreshView.handleRelease(true);
        } else {
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    newsList.scrollToPosition(0);
                    refreshView.handleRelease(true);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        showErrorView(null, 2);
        showEmptyView(false, 1);
        // Bumping the counter cancels the effect of any callback still pending from an earlier
        // refresh or load-more.
        requestId++;
        newsRequest.page = 1;
        newsRequest.pageSize = 5;
        // The request carries the time saved by the previous request, and the time is then
        // overwritten with now. On the very first request nothing is saved, so the current time is
        // sent.
        newsRequest.lastRequestTime = getLastRequestTime();
        saveLastRequestTime();
        vapService.listNews(newsRequest, new VapCallback<NewsResponse>() {
            int currentRequestId = requestId;

            @Override
            public void onSuccess(NewsResponse response) {
                if (currentRequestId == requestId) {
                    BadgeManager.removeBadge(WDIMEMessageView.this.getContext()
                                                                                        .getApplicationContext(), 7);
                    boolean isEmpty = false;
                    if(response == null || response.data == null || response.data.size() == 0) {
                        isEmpty = true;
                    }
                    // finishLoad gets 2 when the page is empty or the response is marked as the
                    // end, 1 when more pages remain, and 3 on failure. The first argument is true
                    // for a refresh and false for load-more.
                    if(isEmpty || response.end) {
                        if(isEmpty) {
                            showEmptyView(true, 1);
                            // An empty first page clears any old rows and also shows the empty
                            // view.
                            adapter.getNews().clear();
                            adapter.notifyDataSetChanged();
                        }else {
                            adapter.getNews().clear();
                            adapter.getNews().addAll(response.data);
                            adapter.notifyDataSetChanged();
                        }
                        refreshView.finishLoad(true, 2);
                    }else{
                        adapter.getNews().clear();
                        adapter.getNews().addAll(response.data);
                        adapter.notifyDataSetChanged();
                        refreshView.finishLoad(true, 1);
                    }
                }
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                if (currentRequestId == requestId) {
                    // A failed refresh empties the list rather than keeping stale rows.
                    adapter.getNews().clear();
                    adapter.notifyDataSetChanged();
                    refreshView.finishLoad(true, 3);
                    if(status.getCode() == 2) {
                        showLoginTip(true,3);
                    }else{
                        showErrorView(status.getDescription() , 2);
                        // The error view is hidden again after 1500 ms. A refresh or load-more in
                        // the meantime hides it as well.
                        WDIMEMessageView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showErrorView(null ,2);
                            }
                        }, 1500);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        showErrorView(null, 2);
        showEmptyView(false, 1);
        // Page is increased before the response arrives and is rolled back on failure, so a
        // retry of load-more asks for the same page again.
        newsRequest.page++;
        newsRequest.pageSize = 5;
        newsRequest.lastRequestTime = getLastRequestTime();
        saveLastRequestTime();
        vapService.listNews(newsRequest, new VapCallback<NewsResponse>() {
            // Load-more does not change the counter, so if a refresh starts while this request is
            // in flight, this response is dropped.
            int currentRequestId = requestId;

            @Override
            public void onSuccess(NewsResponse response) {
                if (currentRequestId == requestId) {
                    boolean isEmpty = false;
                    if(response == null || response.data == null || response.data.size() == 0) {
                        isEmpty = true;
                    }
                    if(isEmpty || response.end) {
                        if(!isEmpty){
                            // Rows are appended after the existing ones; an empty page only ends
                            // loading and does not show the empty view.
                            adapter.getNews().addAll(response.data);
                            adapter.notifyDataSetChanged();
                        }
                        refreshView.finishLoad(false, 2);
                    }else{
                        adapter.getNews().addAll(response.data);
                        adapter.notifyDataSetChanged();
                        refreshView.finishLoad(false, 1);
                    }
                }
            }

            @Override
            public void onFailure(Status status , VapError vapError) {
                if (currentRequestId == requestId) {
                    newsRequest.page--;
                    refreshView.finishLoad(false, 3);
                    if(status.getCode() == 2) {
                        showLoginTip(true,3);
                    }else{
                        showErrorView(status.getDescription() , 2);
                        WDIMEMessageView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showErrorView(null ,2);
                            }
                        }, 1500);
                    }
                }
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // 回到顶部
        scrollToTop();
    }

    /**
     * 处理登录状态变化
     */
    @Override
    protected void onLoginChanged(boolean isLogin) {
        super.onLoginChanged(isLogin);
        // The login tip follows the login state, and the empty and error overlays are hidden
        // whichever way it changes.
        showLoginTip(!isLogin , 3);
        showEmptyView(false,1);
        showErrorView(null ,2);
    }
    @Override
    public void onRetry() {
        // A retry takes the same path as showing the page: scroll to the top and release the
        // refresh view.
        scrollToTop();
    }

    private void saveLastRequestTime() {
        // The timestamp is local time in yyyy-MM-dd HH:mm:ss form and is saved with apply, which
        // writes asynchronously.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = simpleDateFormat.format(System.currentTimeMillis());
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("ime_user_config",
                                                                                     Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("last_request_time" , currentTime).apply();
    }

    private String getLastRequestTime() {
        String  currentTime = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current time is only the default for when nothing has been saved under this key.
        currentTime = simpleDateFormat.format(System.currentTimeMillis());
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("ime_user_config",
                                                                                     Context.MODE_PRIVATE);
        currentTime = sharedPreferences.getString("last_request_time" , currentTime);
        return currentTime;
    }
}
