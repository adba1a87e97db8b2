/*
 * Shows the detail page of one market plugin and lets a logged-in user switch it on or off.
 * onCreate reads the plugin id and name from the intent extras, binds the views and calls
 * loadPlugin, whose success callback fills the screenshot pager, the description and the icon, and
 * wires the toggle button for removable plugins. The installed flag holds the current state:
 * updateInstallButton sets it and redraws the button, the toggle flips it at once, and the network
 * failure callbacks roll it back. A login started from the button returns through
 * onActivityResult, which fetches the plugin again to show its real state.
 */
package com.jalnelix.sword.host.business.market;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.lib.util.ToastUtil;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.GetPluginRequest;
import com.jalnelix.sword.common.util.vap.request.UserDeletePluginRequest;
import com.jalnelix.sword.common.util.vap.response.GetPluginResponse;
import com.jalnelix.sword.common.util.vap.response.UserDeletePluginResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.host.business.market.views.MarketDefaultBottomView;
import com.jalnelix.sword.host.view.CircleIndicator;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本界面
 */
public class MarketBaseActivity extends IMEBaseActivity {

    private MarketDefaultBottomView bottomView;

    private WDIMEImageView iconView;
    private TextView pluginTitleView, descView;
    private ViewPager viewPager;
    private CircleIndicator indicator;

    private List<WDIMEImageView> pictureViews;
    private Button installButton;
    private FrameLayout installContainer;

    private SwordVapApi vapClient;

    /**
     * True while the button offers the disable action; updateInstallButton keeps it in step with
     * the label.
     */
    private boolean installed = false;
    private long pluginId;
    private String pluginName;

    /**
     * Starts at 0, so the first click is allowed once the animation clock is past the interval.
     */
    private long lastClickTime;//点击时间

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    protected boolean isDividerEnabled() {
        return true;
    }

    /**
     * A click is allowed only when more than min_interval ms have passed since the last allowed
     * click. With min_interval 500 and lastClickTime 1000, a click at 1300 is refused (1500 < 1300
     * is false), and one at 1600 is allowed and moves lastClickTime to 1600. Refused clicks do not
     * move the window, and a non-positive interval refuses every click.
     */
    private boolean isClickAllowed(int min_interval) {
        long curTime = AnimationUtils.currentAnimationTimeMillis();
        boolean allowed = false;
        if (min_interval > 0 && (lastClickTime + min_interval) < curTime) {
            lastClickTime = curTime;
            allowed = true;
        }
        return allowed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_ime_introduce);
        vapClient = VapCore.getInstance().createService(SwordVapApi.class);

        Bundle bundle = getIntent().getExtras();
        // Without extras the views are never bound and no plugin is loaded; getLong gives 0 when
        // "pid" is absent.
        if (bundle != null) {
            pluginId = bundle.getLong("pid");
            pluginName = bundle.getString("name");
            viewPager = (ViewPager) findViewById(R.id.vp_ime_introduce_pic);
            pluginTitleView = (TextView) findViewById(R.id.txt_ime_title);
            descView = (TextView) findViewById(R.id.txt_ime_des);
            installButton = (Button) findViewById(R.id.btn_ime_install_plugin);
            installContainer = (FrameLayout) findViewById(R.id.fflayout_base_des_install);
            iconView = (WDIMEImageView) findViewById(R.id.img_ime_icon);
            indicator = (CircleIndicator) findViewById(R.id.indicator_ime_introduce);
            bottomView = (MarketDefaultBottomView) findViewById(R.id.bottom_ime_end);
            setTitleText(pluginName);
            loadPlugin();
        }
    }

    /**
     * Fetches the plugin by pluginId and builds the whole page in the callback; on failure it
     * shows the server's description, or a generic message when that is empty, and closes the
     * activity.
     */
    private void loadPlugin() {
        GetPluginRequest request = new GetPluginRequest();
        request.pluginId = pluginId;
        vapClient.getPluginById(request, new VapCallback<GetPluginResponse>() {
            @Override
            public void onSuccess(GetPluginResponse response) {
                // One view is built up front for each URL, including empty ones, which keep the
                // placeholder; the pager below attaches and detaches these same instances.
                pictureViews = new ArrayList<>();
                if (response.imgs != null) {
                    for (int i = 0; i < response.imgs.size(); i++) {
                        WDIMEImageView wdimeImageView = new WDIMEImageView(MarketBaseActivity.this);
                        // The height is derived from the full pager width by this fixed ratio,
                        // since the height is wrap_content.
                        wdimeImageView.setAspectRatio(1.335f);
                        wdimeImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        wdimeImageView.setPlaceHolderImg(new ColorDrawable(Color.parseColor("#89909A")));
                        wdimeImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        if (!TextUtils.isEmpty(response.imgs.get(i))) {
                            wdimeImageView.loadImage(response.imgs.get(i));
                        }
                        pictureViews.add(wdimeImageView);
                    }
                }
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return pictureViews.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        // instantiateItem returns the page view itself as the key, so an identity
                        // check is enough.
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        container.addView(pictureViews.get(position));
                        return pictureViews.get(position);
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView(pictureViews.get(position));
                    }
                });
                // The name from the intent is used as the title; an empty name falls back to a
                // fixed label.
                if (!TextUtils.isEmpty(pluginName)) {
                    pluginTitleView.setText(pluginName);
                } else {
                    pluginTitleView.setText("示例键盘");
                }
                if (!TextUtils.isEmpty(response.desc)) {
                    descView.setText(response.desc);
                } else {
                    descView.setVisibility(View.GONE);
                }

                // Non-removable plugins get no toggle: the install area is hidden, and the default
                // bottom view keeps its layout visibility.
                if (!response.removable) {
                    //底部推荐插件
                    installButton.setVisibility(View.GONE);
                    installContainer.setVisibility(View.GONE);
                } else {
                    //用户已插件的状态(停用，启用)
                    showInstallState(response.enable);
                    //插件的操作
                    installButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A 500 ms debounce keeps a double tap from sending two opposite
                            // requests.
                            if (!isClickAllowed(500)) {
                                return;
                            }
                            // The request code 10000 is matched in onActivityResult, which
                            // refreshes the state after login instead of acting on this click.
                            if (!WDIMELoginManager.isLoggedIn()) {
                                WDIMELoginManager.loginForResult(MarketBaseActivity.this, 10000);
                            } else {
                                // The same request type carries the id for both the add call and
                                // the remove call.
                                final UserDeletePluginRequest pluginRequest = new UserDeletePluginRequest();
                                pluginRequest.pluginId = pluginId;
                                if (!installed) {
                                    vapClient.addUserPlugin(pluginRequest, new VapCallback<UserDeletePluginResponse>() {
                                        @Override
                                        public void onSuccess(UserDeletePluginResponse userDeletePluginResponse) {
                                        }

                                        @Override
                                        public void onFailure(Status status, VapError vapError) {
                                            // Status code 20021 is handled like success and the
                                            // plugin stays shown as enabled; any other failure
                                            // reverts to disabled and tells the user.
                                            if (status.getCode() == 20021) {
                                                updateInstallButton(true);
                                                installed = true;
                                            } else {
                                                updateInstallButton(false);
                                                installed = false;
                                                ToastUtil.show(MarketBaseActivity.this, "添加失败，请稍后重试");
                                            }
                                        }
                                    });
                                    // The button flips before the response arrives, and only the
                                    // failure callbacks undo it. setResult(RESULT_OK) marks that
                                    // the plugin state was changed from this page.
                                    updateInstallButton(true);
                                    installed = true;
                                    setResult(RESULT_OK);
                                    AnalyticsManager.trackClickWithParams("service_des_plugin_on",
                                            new String[]{"pluginId", "" + pluginRequest.pluginId});
                                } else {
                                    vapClient.removeUserPlugin(pluginRequest, new VapCallback<UserDeletePluginResponse>() {
                                        @Override
                                        public void onSuccess(UserDeletePluginResponse userDeletePluginResponse) {
                                        }

                                        @Override
                                        public void onFailure(Status status, VapError vapError) {
                                            // A failed removal always puts back the enabled state.
                                            updateInstallButton(true);
                                            installed = true;
                                            ToastUtil.show(MarketBaseActivity.this, "移除失败，请稍后重试");
                                        }
                                    });
                                    updateInstallButton(false);
                                    installed = false;
                                    setResult(RESULT_OK);
                                    AnalyticsManager.trackClickWithParams("service_des_plugin_off",
                                            new String[]{"pluginId", "" + pluginRequest.pluginId});
                                }
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(response.iconUrl)) {
                    iconView.loadImage(response.iconUrl);
                }
                // The indicator count equals the number of pager pages, which is zero when the
                // response has no images.
                indicator.setCount(pictureViews.size());
                viewPager.setOnPageChangeListener(indicator);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                ToastUtil.show(MarketBaseActivity.this, TextUtils.isEmpty(status.getDescription()) ? "网络出错" : status.getDescription());
                finish();
            }
        });
    }

    /**
     * Shows the toggle area, hides the default bottom view, then draws the button for the given
     * state.
     */
    private void showInstallState(boolean isEnable) {
        installContainer.setVisibility(View.VISIBLE);
        installButton.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
        updateInstallButton(isEnable);
    }

    /**
     * Besides restyling the button, this overwrites installed, so whatever the label shows also
     * decides what the next click sends.
     */
    private void updateInstallButton(boolean isEnable) {
        this.installed = isEnable;
        if (isEnable) {
            installButton.setText("停用");
            installButton.setTextColor(Color.parseColor("#0A86FF"));
            installButton.setBackgroundResource(R.drawable.ime_market_button_bg_white_2);
        } else {
            installButton.setText("启用");
            installButton.setTextColor(Color.parseColor("#FFFFFF"));
            installButton.setBackgroundResource(R.drawable.ime_market_button_bg_blue_2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login started by the toggle (request 10000) refreshes the state; the
        // click that led to the login is not repeated.
        if (resultCode == RESULT_OK && requestCode == 10000) {
            GetPluginRequest request = new GetPluginRequest();
            request.pluginId = pluginId;
            vapClient.getPluginById(request, new VapCallback<GetPluginResponse>() {
                @Override
                public void onSuccess(GetPluginResponse response) {
                    showInstallState(response.enable);
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    ToastUtil.show(MarketBaseActivity.this, "网络出错");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Both back paths report RESULT_OK, so the caller sees it whether or not the plugin was
        // toggled.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected boolean onBackClick(View v) {
        setResult(RESULT_OK);
        return super.onBackClick(v);
    }


}
