/*
 * Shows a keyboard panel with a horizontal, paged list of shop promotions in four tabs: coupons,
 * seckill, bargain and group buys. The inner ActivityListController, a PagedLoader, picks the
 * remote call for the current tab, keeps the raw JSON list, parses it into that tab's item class
 * and fills the adapter's own item list through a diff helper. Non-coupon tabs load only when the
 * cached boughtActivity response has that tab's flag set; otherwise an open tip is shown instead.
 * The adapter's share clicks come back through onShare, which opens the share window paired with
 * the current tab.
 */
package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.PagedLoader.ListCallback;
import com.jalnelix.refresh.PagedLoader.PageListener;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.BaseQuery;
import com.jalnelix.sword.common.util.vap.request.QueryActivityRequest;
import com.jalnelix.sword.common.util.vap.response.GetBoughtActivityResp;
import com.jalnelix.sword.common.util.vap.response.GetFullMergeValidCouponListResponse;
import com.jalnelix.sword.common.util.vap.response.ListActivityResponse;
import com.jalnelix.sword.common.util.vap.response.ListBargainResponse;
import com.jalnelix.sword.common.util.vap.response.ListSecKillResponse;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;
import com.qualator.network.vap.core.VapCore;

import java.util.List;

/**
 * Paged activities
 */
public class WDIMEActivityView extends ActivityLayout implements WDIMEActivityAdapter.ShareListener {
  private RefreshView refreshView;
  private RecyclerView recyclerView;
  /**
   * Created in setupList before the list controller, whose constructor and diff helper use this
   * adapter and its item list.
   */
  private WDIMEActivityAdapter adapter;

  /**
   * One service proxy per view, created when the field is initialised, and used by every request
   * in this file.
   */
  private SwordVapApi vapService = VapCore.getInstance().createService(SwordVapApi.class);
  private ActivityListController listController;
  /**
   * Stays null until listBoughtActivities succeeds. While it is null, switchTab clears the list
   * for any non-coupon tab and loads nothing.
   */
  private GetBoughtActivityResp boughtActivity;

  public WDIMEActivityView(Context context) {
    super(context);
  }

  @Override
  public void onInit() {
    super.onInit();
    // The list and tab setup that follows needs the inflated views.
    inflateViews();
    setupList();
    setupTabs();
    // Sends a request only when logged in; otherwise onShow tries again after login.
    loadBoughtActivities();
  }

  @Override
  public void onShow() {
    super.onShow();
    boolean loggedIn = WDIMELoginManager.isLoggedIn();
    // The login overlay is shown exactly when the user is logged out.
    setLoginShown(!loggedIn, 5);
    if (loggedIn) {
      // A previous load that failed, or that was skipped while logged out, is retried on each show
      // until one succeeds.
      if (boughtActivity == null) {
        loadBoughtActivities();
      }
      // Each show scrolls back to the start and refreshes whichever tab is current.
      listController.scrollToTop();
    }
  }

  private void inflateViews() {
    inflate(getContext(), R.layout.view_activity, this);
    setBackgroundColor(getResources().getColor(R.color.ime_base_bg));
    refreshView = (RefreshView) findViewById(R.id.ime_activity_refresh);
    recyclerView = (RecyclerView) findViewById(R.id.ime_activity_rv);
  }

  private void setupList() {
    refreshView.setTargetPosition(3);
    // Items scroll horizontally, so the spacers added below sit at the left and right ends.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    adapter = new WDIMEActivityAdapter(getContext());
    //add padding View at start and end of list
    View padding = new View(getContext());
    // Converts 5 dp to pixels and truncates. For example, density 2.0 gives a 10 px wide spacer,
    // and density 1.5 gives 7 px.
    padding.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
    View padding1 = new View(getContext());
    padding1.setLayoutParams(new ViewGroup.LayoutParams((int) (5 * getContext().getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
    recyclerView.setAdapter(new HeaderFooterAdapter(adapter).addHeaderView(padding).addFooterView(padding1));

    // Must run after adapter and recyclerView are assigned, because the controller's diffHelper
    // field captures both and its constructor passes adapter.getItems() to the loader.
    listController = new ActivityListController();
    // Coupons is the default tab, and selecting it starts a refresh.
    listController.selectTab(WDIMEActivityAdapter.COUPON);
  }

  private void setupTabs() {
    // Share buttons in the rows call onShare on this view.
    adapter.setListener(this);
    ((RadioGroup) findViewById(R.id.ime_activities_tabs)).setOnCheckedChangeListener(
        new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Tab changes are acted on only while the group has no tag. A non-null tag suppresses
            // both the switch and the analytics event.
            if (radioGroup.getTag() == null) {
              switch (i) {
                case R.id.ime_activity_tab_coupon:
                  switchTab(WDIMEActivityAdapter.COUPON);
                  AnalyticsManager.trackClickWithParams("activity_tab", new String[]{"name", "优惠券"});
                  break;
                case R.id.ime_activity_tab_seckill:
                  switchTab(WDIMEActivityAdapter.SEC_KILL);
                  AnalyticsManager.trackClickWithParams("activity_tab", new String[]{"name", "秒杀"});
                  break;
                case R.id.ime_activity_tab_bargain:
                  switchTab(WDIMEActivityAdapter.BARGAIN);
                  AnalyticsManager.trackClickWithParams("activity_tab", new String[]{"name", "疯狂砍价"});
                  break;
                case R.id.ime_activity_tab_group:
                  switchTab(WDIMEActivityAdapter.GROUP);
                  AnalyticsManager.trackClickWithParams("activity_tab", new String[]{"name", "微店拼团"});
                  break;
              }
            }
          }
        }
    );
  }

  /**
   * Fire-and-forget request. On success the result is cached in boughtActivity for switchTab to
   * check.
   */
  private void loadBoughtActivities() {
    if (WDIMELoginManager.isLoggedIn()) {
      vapService.listBoughtActivities(new VapCallback<GetBoughtActivityResp>() {
        @Override
        public void onSuccess(GetBoughtActivityResp response) {
          boughtActivity = response;
        }

        @Override
        public void onFailure(Status status, VapError error) {
          // A null status also shows the toast. Only a non-null status with code 2 stays silent.
          if (status == null || status.getCode() != 2) {
            CustomToast.show(WDIMEActivityView.this.getContext(), "网络开小差");
          }
        }
      });
    }
  }

  @Override
  public void onShare(ShareAction.Builder shareBuilder) {
    // The share window receives the controller's tabType together with the builder, and uses it
    // for the link prefix and for analytics.
    setShareShown(new Pair<Integer, ShareAction.Builder>(listController.currentTab(), shareBuilder), 3);
  }

  /**
   * Clears the rows and hides the empty, setting and open overlays before deciding whether to
   * load. Example: choosing bargain when boughtActivity.bargain is false empties the list, shows
   * the open tip and returns. The controller's tabType keeps the previous tab, so currentTab and
   * later refreshes still refer to that tab.
   */
  private void switchTab(int tabType) {
    listController.clearItems();
    setEmptyShown(false, 1);
    setSettingShown(null, 4);
    setOpenShown(null, 4);
    if (tabType != WDIMEActivityAdapter.COUPON) {
      // Without the bought response no overlay is shown, and the error overlay is left as it was.
      if (boughtActivity == null) {
        return;
      }
      // The error overlay is cleared only once the bought response is known.
      setErrorShown(null, 2);
      switch (tabType) {
        case WDIMEActivityAdapter.SEC_KILL:
          if (!boughtActivity.seckill) {
            setNeedOpenTip("appscheme://shop.example?type=4&url=https%3A%2F%2Fshop.example%2Fpromotion%2Findex.php");
            return;
          }
          break;
        case WDIMEActivityAdapter.BARGAIN:
          if (!boughtActivity.bargain) {
            setNeedOpenTip("appscheme://shop.example?type=4&url=https%3A%2F%2Fshop.example%2Fpromotion%2Findex.php");
            return;
          }
          break;
        case WDIMEActivityAdapter.GROUP:
          if (!boughtActivity.groupon) {
            setNeedOpenTip("appscheme://shop.example?type=4&url=https%3A%2F%2Fshop.example%2Fpromotion%2Findex.php");
            return;
          }
          break;
      }
    }
    // Reached for coupons always, and for other tabs only when their bought flag is true.
    listController.selectTab(tabType);
  }

  private void setNeedOpenTip(String link) {
    setOpenShown(link, 4);
  }

  @Override
  protected void onLoginChanged(boolean login) {
    super.onLoginChanged(login);
  }

  /**
   * List controller that handles tab switching and paging logic.
   */
  private class ActivityListController extends PagedLoader {
    /**
     * Set only by selectTab. It selects the request in requestPage, the item class in parseItems
     * and the hint in tabEmptyHint.
     */
    private int tabType;
    /**
     * Written by the seckill, bargain and group-buy failure handlers and read when a cancelled
     * refresh shows the error overlay. Coupon failures leave it unchanged.
     */
    private String errorMessage;
    /**
     * Both comparisons always return false, so no old item is ever matched with a new one.
     */
    private RecyclerDiffHelper<Object> diffHelper = new RecyclerDiffHelper<Object>(recyclerView, adapter) {
      @Override
      protected boolean areItemsTheSame2(Object item1, Object item2) {
        return false;
      }

      @Override
      protected boolean areContentsTheSame2(Object item1, Object item2) {
        return false;
      }
    };

    @SuppressWarnings("unchecked")
    public ActivityListController() {
      // The loader works directly on the adapter's item list, so parsed pages become the adapter's
      // rows.
      super(refreshView, adapter.getItems(), null);
      setCallback(
          new ListCallback() {

            @Override
            @SuppressWarnings("unchecked")
            public void onBeforeUpdate(List items) {
              // Snapshots the rows before the loader changes the list, so applyNewItems can
              // compare old and new after the update.
              diffHelper.addOldItems(items);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onAfterUpdate(List items) {
              diffHelper.applyNewItems(items);
            }
          }
      );
      addListener(new PageListener() {
        private boolean cancelled;
        private boolean cacheMissing;

        @Override
        public void onRefreshStart(int page) {
          // Only a first-page refresh resets the overlays and the cancellation state; load-more
          // pages leave them alone.
          if (page == 1) {
            setEmptyShown(false, 1);
            setOpenShown(null, 4);
            setSettingShown(null, 4);
            setErrorShown(null, 2);
            cancelled = false;
            // Records whether the loader had cached data when this refresh started. The error
            // overlay is shown only when there was none.
            cacheMissing = !ActivityListController.this.hasCache();
          }
        }

        @Override
        public void onRefreshFinished(int page, boolean empty, boolean endReached) {
          if (page == 1) {
            // An empty first page comes from the server returning no items, or from parseItems
            // returning null for missing or unparsable JSON.
            if (empty) {
              // An empty first page shows the empty indicator for coupons and the setting hint for
              // the other tabs.
              if (tabType == WDIMEActivityAdapter.COUPON) {
                setEmptyShown(true, 1);
              } else {
                setSettingShown(tabEmptyHint(), 4);
              }
            }
          }
        }

        @Override
        public void onRefreshCancelled(int page) {
          // Cancellations while logged out show no error overlay.
          if (WDIMELoginManager.isLoggedIn()) {
            // The flag is set only by a first-page cancellation and reset at the next first-page
            // start. Example: with no cache, a cancelled first page shows errorMessage.
            if (page == 1) cancelled = true;
            if (cancelled && cacheMissing) {
              setErrorShown(errorMessage, 2);
            }
          }
        }

        @Override
        public void onLoadMoreStart(int page) {

        }

        @Override
        public void onLoadMoreFinished(int page, boolean empty, boolean endReached) {

        }
      });

    }

    /**
     * Returns the tip text and link for the setting hint. For the coupon tab both strings stay
     * empty, but onRefreshFinished only calls this for the other tabs.
     */
    private Pair<String, String> tabEmptyHint() {
      String tip = "";
      String link = "";
      switch (tabType) {
        case WDIMEActivityAdapter.SEC_KILL:
          tip = "当前暂无可用的秒杀活动";
          link = "appscheme://shop.example?type=4&url=https%3A%2F%2Fshop.example%2Fpromotion%2Findex.php";
          break;
        case WDIMEActivityAdapter.BARGAIN:
          tip = "当前暂无可用的砍价活动";
          link = "appscheme://shop.example?type=4&url=https%3A%2F%2Fshop.example%2Fpromotion%2Findex.php";
          break;
        case WDIMEActivityAdapter.GROUP:
          tip = "当前暂无可用的拼团活动";
          link = "appscheme://shop.example?type=4&url=https%3A%2F%2Fshop.example%2Fpromotion%2Findex.php";
          break;
      }
      return new Pair<String, String>(tip, link);
    }

    /**
     * Empties the rows with a full notify and bypasses diffHelper, so no old snapshot is taken.
     */
    public void clearItems() {
      adapter.getItems().clear();
      adapter.notifyDataSetChanged();
    }

    /**
     * Switch tab and start refresh
     *
     * @param type activity type
     */
    public void selectTab(int type) {
      // tabType is set before the refresh starts, so requestPage and parseItems already see the
      // new tab.
      tabType = type;
      // The view type is switched first, so rows bound from now on use the new tab's layout.
      adapter.setViewType(tabType);
      // Diffing the old rows against an empty list clears the display before the new tab's first
      // page arrives.
      diffHelper.addOldItems(adapter.getItems());
      adapter.getItems().clear();
      diffHelper.applyNewItems(adapter.getItems());
      refreshView.handleRelease(true);
    }

    public int currentTab() {
      return tabType;
    }

    /**
     * Scroll to top and refresh
     */
    public void scrollToTop() {
      // not laid out yet: defer until the view is attached
      if (WDIMEActivityView.this.getWidth() > 0) {
        recyclerView.scrollToPosition(0);
        refreshView.handleRelease(true);
      } else {
        // Posting to the refresh view defers the scroll and refresh until after its message queue
        // reaches this runnable, by which time layout has had a chance to run.
        refreshView.post(new Runnable() {
          @Override
          public void run() {
            recyclerView.scrollToPosition(0);
            refreshView.handleRelease(true);
          }
        });
      }
    }

    /**
     * Fetch a page of coupons; the coupon query's page index starts at 0
     */
    private void fetchCoupons(final int requestId, int pageNum) {
      BaseQuery query = new BaseQuery();
      // Converts the loader's page number to the query's zero-based index. Loader page 1 becomes
      // 0, and page 3 becomes 2.
      query.pageNum = pageNum - 1;
      query.pageSize = 10;
      vapService.getFullMergeValidCouponList(query, new VapCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {
          String json = null;
          Boolean hasNext = null;
          // Any exception while reading the fields leaves json or hasNext null. The finally block
          // then supplies a default for hasNext.
          try {
            json = response.getString("couponExtendList");
            hasNext = response.getBoolean("hasNext");
            response.getInteger("count");
          } catch (Exception ignore) {
          } finally {
            if (hasNext == null) {
              // A missing hasNext counts as more pages. A response without it gives
              // applyRefreshResult(requestId, json, false).
              hasNext = true;
            }
          }
          // the loader takes whether the last page is reached
          applyRefreshResult(requestId, json, !hasNext);
        }

        @Override
        public void onFailure(Status status, VapError error) {
          // The toast appears only when cancelRefresh returns true. A null status also toasts,
          // while a status with code 2 does not.
          if (cancelRefresh(requestId) && (status == null || status.getCode() != 2)) {
            CustomToast.show(WDIMEActivityView.this.getContext(), "网络开小差");
          }
        }
      });
    }

    private void fetchGroupBuys(final int requestId, int pageNum) {
      QueryActivityRequest request = new QueryActivityRequest();
      // Activity queries pass the loader's page number unchanged, unlike the coupon query.
      request.pageNum = pageNum;
      request.pageSize = 10;
      request.status = 4;
      vapService.queryActivities(request, new VapCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {
          String json = null;
          Boolean hasNext = null;
          try {
            // Only the raw JSON text of the list is kept here; parseItems turns it into items.
            json = response.getString("list");
            response.getInteger("count");
            hasNext = response.getBoolean("hasNext");
          } catch (Exception ignore) {
          } finally {
            // As with coupons, a missing or unreadable hasNext leaves paging open.
            if (hasNext == null) {
              hasNext = true;
            }
          }
          applyRefreshResult(requestId, json, !hasNext);
        }

        @Override
        public void onFailure(Status status, VapError error) {
          // The message is set before cancelRefresh, so it is in place if the cancellation
          // listener reads it. A null status gives an empty message.
          if (status == null) {
            errorMessage = "";
          } else {
            errorMessage = status.getMessage();
          }
          cancelRefresh(requestId);
        }
      });
    }

    /**
     * Fetch bargain activities by paging
     */
    private void fetchBargains(final int requestId, int pageNum) {
      // Mirrors fetchGroupBuys and differs only in the service method called.
      QueryActivityRequest request = new QueryActivityRequest();
      request.pageNum = pageNum;
      request.pageSize = 10;
      request.status = 4;
      vapService.listBargainActivities(request, new VapCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {
          String json = null;
          Boolean hasNext = null;
          try {
            json = response.getString("list");
            response.getInteger("count");
            hasNext = response.getBoolean("hasNext");
          } catch (Exception ignore) {
          } finally {
            if (hasNext == null) {
              hasNext = true;
            }
          }
          applyRefreshResult(requestId, json, !hasNext);
        }

        @Override
        public void onFailure(Status status, VapError error) {
          if (status == null) {
            errorMessage = "";
          } else {
            errorMessage = status.getMessage();
          }
          cancelRefresh(requestId);
        }
      });
    }

    /**
     * Mirrors fetchGroupBuys and differs only in the service method called.
     */
    private void fetchSeckills(final int requestId, int pageNum) {
      QueryActivityRequest request = new QueryActivityRequest();
      request.pageNum = pageNum;
      request.pageSize = 10;
      request.status = 4;
      vapService.listSeckillActivities(request, new VapCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {
          String json = null;
          Boolean hasNext = null;
          try {
            json = response.getString("list");
            response.getInteger("count");
            hasNext = response.getBoolean("hasNext");
          } catch (Exception ignore) {
          } finally {
            if (hasNext == null) {
              hasNext = true;
            }
          }
          applyRefreshResult(requestId, json, !hasNext);
        }

        @Override
        public void onFailure(Status status, VapError error) {
          if (status == null) {
            errorMessage = "";
          } else {
            errorMessage = status.getMessage();
          }
          cancelRefresh(requestId);
        }
      });
    }

    /**
     * Null or empty JSON yields null, and a parse exception is swallowed and also yields null. The
     * item class is chosen from tabType at parse time, not at request time.
     */
    @Override
    protected List parseItems(String json) {
      if (json == null || json.equals("")) {
        return null;
      }
      List items = null;
      // A tabType outside the four known values leaves items null.
      switch (tabType) {
        case WDIMEActivityAdapter.COUPON:
          try {
            items = JSON.parseArray(json, GetFullMergeValidCouponListResponse.CouponItem.class);
          } catch (Exception ignore) {
          }
          break;
        case WDIMEActivityAdapter.SEC_KILL:
          try {
            items = JSON.parseArray(json, ListSecKillResponse.ResSeckillInfo.class);
          } catch (Exception ignore) {
          }
          break;
        case WDIMEActivityAdapter.BARGAIN:
          try {
            items = JSON.parseArray(json, ListBargainResponse.ResBargainInfo.class);
          } catch (Exception ignore) {
          }
          break;
        case WDIMEActivityAdapter.GROUP:
          try {
            items = JSON.parseArray(json, ListActivityResponse.ResActivityInfo.class);
          } catch (Exception ignore) {
          }
          break;
      }
      return items;
    }

    @Override
    protected void requestPage(int requestId, int pageNum) {
      // A tabType outside the four cases sends no request.
      switch (tabType) {
        case WDIMEActivityAdapter.COUPON:
          fetchCoupons(requestId, pageNum);
          break;
        case WDIMEActivityAdapter.SEC_KILL:
          fetchSeckills(requestId, pageNum);
          break;
        case WDIMEActivityAdapter.BARGAIN:
          fetchBargains(requestId, pageNum);
          break;
        case WDIMEActivityAdapter.GROUP:
          fetchGroupBuys(requestId, pageNum);
          break;
      }
    }
  }

  @Override
  public void onRetry() {
    // Retry scrolls to the start and refreshes the current tab, the same as on show.
    listController.scrollToTop();
  }
}
