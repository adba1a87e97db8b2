/*
 * Shows coupons in a swipeable panel that presents exactly one of four states: login prompt,
 * empty, error, or a horizontal list inside a refresh container. The constructor builds the views,
 * wires the list and listeners, then shows the login prompt or starts a refresh. onRefresh
 * restarts paging and replaces the list, while onLoadEnd requests the next page and appends it.
 * requestId is bumped on each refresh and captured by every callback so replies from superseded
 * requests are dropped, and query carries the paging position shared by both paths.
 */
package com.jalnelix.sword.ui.view.coupon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.refresh.HRefreshView;
import com.jalnelix.sword.ui.view.WDIMELoginView;
import com.jalnelix.sword.ui.view.WDIMErrorView;
import com.jalnelix.sword.ui.view.base.SwipeLayout;
import com.jalnelix.sword.util.DensityUtil;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.vap.request.BaseQuery;
import com.jalnelix.sword.vap.response.GetFullMergeValidCouponListResponse;
import com.jalnelix.ui.adapter.wrapper.HeaderFooterAdapter;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.response.Response2;
import com.qualator.network.vap.core.VapClient;

public class CouponView extends SwipeLayout
        implements HRefreshView.LoadEndListener,
        HRefreshView.RefreshListener, WDIMErrorView.OnRetryListener {

    private CouponAdapter adapter;
    private VapService api = VapClient.getInstance().create(VapService.class);
    /**
     * Shared and mutated by both paths: a load-more after a refresh continues from the pageNum
     * that refresh set.
     */
    BaseQuery query = new BaseQuery();
    /**
     * Only increases, in onRefresh; each callback compares it with the copy it captured.
     */
    private int requestId = 0;

    private WDIMELoginView loginView;
    private CouponEmptyView emptyView;
    private WDIMErrorView errorView;
    private HRefreshView refreshView;
    private RecyclerView recyclerView;

    public CouponView(Context context) {
        super(context);

        initViews();
        setupList();
        checkLoginAndLoad();
    }

    /**
     * Each show method leaves exactly one of the four views visible and changes visibility only
     * where it differs.
     */
    private void showEmpty() {
        if (refreshView.getVisibility() != View.GONE) {
            refreshView.setVisibility(View.GONE);
        }
        if (errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (loginView.getVisibility() != View.GONE) {
            loginView.setVisibility(View.GONE);
        }
    }

    private void showList() {
        if (refreshView.getVisibility() != View.VISIBLE) {
            refreshView.setVisibility(View.VISIBLE);
        }
        if (errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (loginView.getVisibility() != View.GONE) {
            loginView.setVisibility(View.GONE);
        }
    }

    private void showError() {
        if (refreshView.getVisibility() != View.GONE) {
            refreshView.setVisibility(View.GONE);
        }
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (loginView.getVisibility() != View.GONE) {
            loginView.setVisibility(View.GONE);
        }
    }

    private void showLogin() {
        if (refreshView.getVisibility() != View.GONE) {
            refreshView.setVisibility(View.GONE);
        }
        if (errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        if (loginView.getVisibility() != View.VISIBLE) {
            loginView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_coupon, this);

        loginView = (WDIMELoginView) findViewById(R.id.ime_coupon_login);
        loginView.setTextViewText("暂未登录，无法查询您的优惠券信息");
        loginView.setVisibility(View.GONE);

        emptyView = (CouponEmptyView) findViewById(R.id.ime_coupon_empty);
        emptyView.setVisibility(View.GONE);
        // The panel's hosting input window is hidden through requestHideSelf(0) before the coupon
        // page is opened.
        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                WDIMEService.getInstance().requestHideSelf(0);
                DensityUtil.openCouponPage(getContext());
            }
        });

        errorView = (WDIMErrorView) findViewById(R.id.ime_coupon_error);
        errorView.setVisibility(View.GONE);
        errorView.setOnRetryListener(this);

        refreshView = (HRefreshView) findViewById(R.id.ime_coupon_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ime_coupon_rv);
    }

    private void setupList() {
        refreshView.setPendingPosition(3);

        // 初始化列表
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        adapter = new CouponAdapter(getContext());
        // 设置列表前置占位View
        View view = new View(getContext());
        // Blank spacers 5 dp wide at each end of the list; with density 2 each is 10 px.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (getContext().getResources().getDisplayMetrics().density * 5),
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 设置列表后置占位View
        View viewPost = new View(getContext());
        viewPost.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (getContext().getResources().getDisplayMetrics().density * 5),
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(new HeaderFooterAdapter(adapter)
                .addHeader(view).addFooter(viewPost));
        // This view receives both the refresh and the load-end callbacks.
        refreshView.setListeners(this, this);
    }

    /**
     * Public, so callers can rerun the check; when logged in it goes through refreshList rather
     * than showing the list directly.
     */
    public void checkLoginAndLoad() {
        if (!LoginManager.getInstance().isLogin()) {
            showLogin();
        } else {
            refreshList();
        }
    }

    private void refreshList() {
        // A width of 0 is taken to mean layout has not happened yet, as when called from the
        // constructor.
        if(getWidth() > 0) {
            // 重置滚动偏移
            recyclerView.scrollToPosition(0);
            refreshView.tryRelease(true);
        } else {
            // 尚未布局时，等待布局完成后再刷新
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    // 重置滚动偏移
                    recyclerView.scrollToPosition(0);
                    refreshView.tryRelease(true);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // 刷新状态
        showList();

        // 更新请求序号和页号
        requestId++;
        // requestId was just incremented, so every earlier callback, refresh or load-more, now
        // sees a mismatch; pageNum 0 restarts from the first page.
        query.pageNum = 0;
        query.pageSize = 10;

        // 发起请求
        api.getCouponList(query, new ApiCallback<GetFullMergeValidCouponListResponse>() {
            // This initializer runs when the callback object is created, after the increment: a
            // second refresh captures 2, and a late reply to the first, holding 1, is ignored.
            int snapshotRequestId = requestId;
            @Override
            public void onSuccess(GetFullMergeValidCouponListResponse response) {
                if (snapshotRequestId != requestId) {
                    // 不是本次请求的加载结果
                    return;
                }
                // 处理回调
                boolean isNullOrEmpty =
                        (response == null || response.couponExtendList == null
                                || response.couponExtendList.size() == 0);
                // Null response or list gives the empty state, a cleared list and code 2; items
                // with hasNext false replace the list with code 2; items with hasNext true replace
                // it with code 1. The null check short-circuits before hasNext is read.
                boolean hasNoMore = isNullOrEmpty || !response.hasNext;
                if(hasNoMore) {
                    if (isNullOrEmpty) {
                        // 显示空状态
                        showEmpty();
                        // 清空数据源
                        adapter.getDataList().clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        // 全量替换数据源
                        adapter.getDataList().clear();
                        adapter.getDataList().addAll(response.couponExtendList);
                        adapter.notifyDataSetChanged();
                    }
                    // 没有更多数据
                    refreshView.onStateUpdate(true, 2);
                } else {
                    // 全量替换
                    adapter.getDataList().clear();
                    adapter.getDataList().addAll(response.couponExtendList);
                    adapter.notifyDataSetChanged();
                    // 允许继续上拉
                    refreshView.onStateUpdate(true, 1);
                }
            }

            @Override
            public void onError(Status status, Response2 responseObj) {
                if (snapshotRequestId != requestId) {
                    // 不是本次请求的加载结果
                    return;
                }
                // 清空数据源
                adapter.getDataList().clear();
                adapter.notifyDataSetChanged();

                // The error view's retry reaches onRetry, which runs refreshList again.
                showError();

                refreshView.onStateUpdate(true, 3);
            }
        });
    }

    /**
     * requestId is not bumped here, so a running load-more still applies unless a refresh starts;
     * pageNum advances before the request and is rolled back on error.
     */
    @Override
    public void onLoadEnd() {
        // 刷新状态
        showList();

        // 更新页号
        query.pageNum++;
        // Page advances before the request: after a refresh 0 becomes 1, and onError steps it
        // back.
        query.pageSize = 10;

        // 发起请求
        api.getCouponList(query, new ApiCallback<GetFullMergeValidCouponListResponse>() {
            // Captures the id without incrementing, so a refresh started meanwhile makes this
            // reply be dropped.
            int snapshotRequestId = requestId;
            @Override
            public void onSuccess(GetFullMergeValidCouponListResponse response) {
                if (snapshotRequestId != requestId) {
                    // 不是本次请求的加载结果
                    return;
                }
                // 处理回调
                boolean isNullOrEmpty =
                        (response == null || response.couponExtendList == null
                                || response.couponExtendList.size() == 0);
                boolean hasNoMore = isNullOrEmpty || !response.hasNext;
                if(hasNoMore) {
                    // An empty or null page leaves the loaded items and the visible state
                    // unchanged and only reports code 2.
                    if (!isNullOrEmpty) {
                        // 附加到数据源尾部
                        adapter.getDataList().addAll(response.couponExtendList);
                        adapter.notifyDataSetChanged();
                    }
                    // 没有更多数据
                    refreshView.onStateUpdate(false, 2);
                } else {
                    // 附加到数据源尾部
                    adapter.getDataList().addAll(response.couponExtendList);
                    adapter.notifyDataSetChanged();
                    // 允许继续上拉
                    refreshView.onStateUpdate(false, 1);
                }
            }

            @Override
            public void onError(Status status, Response2 responseObj) {
                if (snapshotRequestId != requestId) {
                    // 不是本次请求的加载结果
                    return;
                }
                // 回退页号，下次上拉重新请求该页
                query.pageNum--;
                // Unlike a refresh failure, the loaded items and list stay visible; only a toast
                // with the status description appears.
                Toast.makeText(getContext(),
                        status.getDescription(), Toast.LENGTH_SHORT).show();

                // 提示错误并结束上拉
                refreshView.onStateUpdate(false, 3);
            }
        });
    }

    @Override
    public void onRetry() {
        // Retry repeats the full refresh path, including the scroll reset to position 0.
        refreshList();
    }
}
