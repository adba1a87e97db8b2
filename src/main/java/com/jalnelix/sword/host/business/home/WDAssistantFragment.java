/*
 * Shows the assistant tab: a banner strip, data stats and a three-column grid of the user's
 * plugins, loaded by two SwordVapApi calls. loadData runs both requests but does nothing until
 * bindViews has set errorView, so login notices or refreshes that arrive earlier are dropped. The
 * plugins request sends the time of the last successful plugins request, kept in the
 * ime_user_plugin preferences, and a new time is saved after each success. A failed plugins
 * request shows an error overlay, and tapping it retries both requests.
 */
package com.jalnelix.sword.host.business.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvolin.lib.util.ToastUtil;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.UserPluginsRequest;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse;
import com.jalnelix.sword.common.util.vap.response.UserPluginsResponse;
import com.jalnelix.sword.host.business.home.adapter.HomeBannerAdapter;
import com.jalnelix.sword.host.business.home.adapter.PluginAdapter;
import com.jalnelix.sword.host.business.home.views.DataReportView;
import com.jalnelix.sword.host.view.frame.IMEBaseFragment;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WDAssistantFragment extends IMEBaseFragment {
    private RecyclerView bannerList;
    private RecyclerView pluginList;
    private DataReportView dataReportView;
    private FrameLayout errorView;
    private LinearLayout imeSettingError;

    private PluginAdapter pluginAdapter;
    private HomeBannerAdapter bannerAdapter;

    /**
     * Created once per fragment instance, when the fragment is constructed.
     */
    private SwordVapApi api = VapCore.getInstance().createService(SwordVapApi.class);

    @Override
    public int getContentLayoutRes() {
        return R.layout.fragment_assistant;
    }

    @Override
    protected void onContentFrameCreated(FrameLayout contentFrame) {
        // Views are bound before loadData runs, because loadData's guard and callbacks use them.
        super.onContentFrameCreated(contentFrame);
        bindViews(contentFrame);

        loadData();
    }

    private void bindViews(FrameLayout contentFrame) {
        dataReportView = (DataReportView) contentFrame.findViewById(R.id.view_assistant_data_report);
        bannerList = (RecyclerView) contentFrame.findViewById(R.id.rec_home_assistant_banner);
        pluginList = (RecyclerView) contentFrame.findViewById(R.id.rec_home_assistant_plugin);
        errorView = (FrameLayout) contentFrame.findViewById(R.id.flayout_assistant_error_view);
        imeSettingError = (LinearLayout) contentFrame.findViewById(R.id.llayout_error_ime_setting);

        final ViewGroup.LayoutParams layoutParams = bannerList.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Banner height scales a 318 by 115 dp design to the width left after a 21 dp margin on
        // each side. At 2 px per dp on a 720 px screen: 720 - 84 = 636, and 636 / 636 gives a
        // ratio of 1.0, so the image is 230 px high. The top and bottom shadow margins are then
        // added.
        int screenWidth = AndroidUtils.getScreenWidth(this.getContext()) - 2 * AndroidUtils.dipToPx(this.getContext(), 21.0F);
        float screenRatio = screenWidth / (float) AndroidUtils.dipToPx(this.getContext(), 318.0F);
        int imgHeight = (int) (AndroidUtils.dipToPx(this.getContext(), 115.0F) * screenRatio);
        layoutParams.height = imgHeight + getResources().getDimensionPixelSize(R.dimen.margin_base_shadow_top) + getResources().getDimensionPixelSize(R.dimen.margin_base_shadow_bottom);
        bannerList.setLayoutParams(layoutParams);
        // Banners scroll horizontally, and plugins fill a vertical grid with three columns.
        bannerList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayout.HORIZONTAL, false));
        pluginList.setLayoutManager(new GridLayoutManager(this.getContext(), 3, GridLayoutManager.VERTICAL, false));
        bannerAdapter = new HomeBannerAdapter();
        bannerList.setAdapter(bannerAdapter);
        bannerList.setNestedScrollingEnabled(false);
        pluginAdapter = new PluginAdapter();
        pluginList.setAdapter(pluginAdapter);
        pluginList.setNestedScrollingEnabled(false);
        // Made clickable so the overlay takes taps and routes them to the retry listener.
        errorView.setClickable(true);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        imeSettingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Guards against a click after the fragment is detached, when getContext returns
                // null.
                if (context == null) {
                    return;
                }
                JumpNavigator.openUrl(context, JumpNavigator.buildJumpUrl("keyboard/home"));
            }
        });

    }

    @Override
    public void onLoginStateChanged() {
        // Reloads both requests when the login state changes; before binding, the errorView guard
        // makes this do nothing.
        loadData();
    }

    public void refresh() {
        // Called by HomeActivity when a result code of 100 comes back.
        loadData();
    }

    private void loadData() {
        if (errorView != null) {
            loadHomeIndex();
            loadUserPlugins();
        }
    }

    private void loadHomeIndex() {
        api.getHomeIndex(new VapCallback<HomeIndexResponse>() {
            @Override
            public void onSuccess(HomeIndexResponse result) {
                errorView.setVisibility(View.GONE);
                showBanners(result.banners);
                dataReportView.setData(result.stats);
            }

            @Override
            public void onFailure(Status status, VapError error) {
            }
        });
    }

    private void showBanners(List<HomeIndexResponse.HomeBanner> banners) {
        // A null or empty list hides the strip; any other list is handed to the adapter and the
        // strip is shown.
        if (banners == null || banners.size() == 0) {
            bannerList.setVisibility(View.GONE);
        } else {
            bannerList.setVisibility(View.VISIBLE);
            bannerAdapter.setBanners(banners);
        }
    }

    private void loadUserPlugins() {
        UserPluginsRequest request = new UserPluginsRequest();
        // Before the first success no time is stored, so the current time is sent instead.
        request.lastRequestTime = getLastRequestTime().trim();
        api.getUserPlugins(request, new VapCallback<UserPluginsResponse>() {
            @Override
            public void onSuccess(UserPluginsResponse result) {
                errorView.setVisibility(View.GONE);
                // A fixed add-service entry with the market route is appended after the server's
                // plugins, so the grid always ends with it.
                UserPluginsResponse.Plugin addPlugin = new UserPluginsResponse.Plugin("添加服务", "res://com.jalnelix.sword/2130838768", "添加服务", "添加服务", "market", null);
                List<UserPluginsResponse.Plugin> allPlugins = new ArrayList<>();
                allPlugins.addAll(result.plugins);
                allPlugins.add(addPlugin);
                pluginAdapter.setPlugins(allPlugins);
                // Any positive newPluginsNum, for example 2, turns the new marker on; 0 or less
                // turns it off.
                pluginAdapter.setShowNew(result.newPluginsNum > 0);
                // The time is saved only on success, so after a failure the next request sends the
                // older time again.
                saveRequestTime();
            }

            @Override
            public void onFailure(Status status, VapError error) {
                // Skipped once the fragment is detached, since the toast needs a context.
                if (getActivity() != null) {
                    ToastUtil.show(getContext(), "系统开小差");
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void saveRequestTime() {
        // Uses the same pattern as getLastRequestTime, so the stored value and the fallback have
        // the same form; the write through apply() is asynchronous.
        String requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        if (getContext() != null) {
            getContext().getSharedPreferences("ime_user_plugin", Context.MODE_PRIVATE)
                    .edit()
                    .putString("last_request_time", requestTime)
                    .apply();
        }
    }

    private String getLastRequestTime() {
        String defaultRequestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        return getContext().getSharedPreferences("ime_user_plugin", Context.MODE_PRIVATE)
                .getString("last_request_time", defaultRequestTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000 is the request code that the login calls in HomeActivity and MyFragment use. This
        // path calls both loads directly, without loadData's errorView guard.
        if (requestCode == 10000) {
            loadHomeIndex();
            loadUserPlugins();
        }
    }

    @Override
    protected String getTitleText() {
        return "悦享输入法";
    }

    /**
     * Unlike the my tab, this tab enables the top bar.
     */
    @Override
    protected boolean isTopBarEnabled() {
        return true;
    }
}
