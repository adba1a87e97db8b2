/*
 * Feeds a RecyclerView with the user's plugin list: one row per plugin, plus a footer row that
 * appears only when the list is not empty. Each PluginViewHolder binds one plugin and handles two
 * clicks. A click on the row opens the plugin's detail page. A click on the action button turns
 * the plugin on or off through SwordVapApi, changing the button and plugin.enable at once and
 * undoing both if the request fails. Both clicks go through acceptClick, whose timestamp lives on
 * the adapter and is shared by every row, and setPlugins swaps the list and redraws every row.
 */
package com.jalnelix.sword.host.business.market.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fenvolin.lib.util.ToastUtil;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.UserDeletePluginRequest;
import com.jalnelix.sword.common.util.vap.response.UserDeletePluginResponse;
import com.jalnelix.sword.common.util.vap.response.UserPluginsResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.List;

public class PluginListAdapter extends RecyclerView.Adapter {

    /**
     * Holders read rows from this list by position; the footer's position equals the list's size.
     */
    List<UserPluginsResponse.Plugin> plugins;

    private SwordVapApi pluginApi;

    public PluginListAdapter(List<UserPluginsResponse.Plugin> plugins) {
        this.plugins = plugins;

        // One service instance serves the add and remove calls of every row.
        pluginApi = VapCore.getInstance().createService(SwordVapApi.class);
    }


    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // getItemViewType returns 0 for plugin rows; any other value gets the footer layout and a
        // BottomViewHolder.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_app_store_common, parent, false);
            holder = new PluginViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_app_store_bottom, parent, false);
            holder = new BottomViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PluginViewHolder) {
            // A position past the end of the list is skipped, so the holder keeps whatever it
            // showed before.
            if (plugins != null && position < plugins.size()) {
                ((PluginViewHolder)holder).bind(plugins.get(position));
            }
        }
        // bottom nothing to do.
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. Otherwise 3 plugins give 4 items, and
        // the last one is the footer.
        return plugins.size() == 0 ? 0 : plugins.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position one past the last plugin is the footer: with 3 plugins, position 3
        // gives type 1 and positions 0 to 2 give 0.
        return position == plugins.size() ? 1 : 0;
    }

    public void setPlugins(List<UserPluginsResponse.Plugin> plugins) {
        this.plugins = plugins;
        // All rows are redrawn because the new list may differ at any position.
        notifyDataSetChanged();
    }


    public class PluginViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bind and read by both click listeners; it changes whenever the holder is reused
         * for another row.
         */
        private UserPluginsResponse.Plugin plugin;

        private View newBadge;
        private WDIMEImageView icon;
        private TextView titleView;
        private TextView summaryView;
        private Button actionButton;

        public PluginViewHolder(View itemView) {
            super(itemView);


            newBadge= itemView.findViewById(R.id.iv_market_list_new);
            icon = (WDIMEImageView) itemView.findViewById(R.id.img_market_icon);
            titleView = (TextView) itemView.findViewById(R.id.txt_market_title);
            summaryView = (TextView) itemView.findViewById(R.id.txt_market_des);
            actionButton = (Button) itemView.findViewById(R.id.btn_market_install);


            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The 500 ms window is shared with the row click and with every other row of
                    // this adapter.
                    if (acceptClick(500)) {

                        if (plugin == null) {
                            return;
                        }


                        // Without a login, the click only starts the login flow with request code
                        // 10000, and the plugin is not toggled.
                        if (!WDIMELoginManager.isLoggedIn()) {
                            WDIMELoginManager.loginForResult(AndroidUtils.getActivity(itemView), 10000);
                        } else {


                            final UserDeletePluginRequest request = new UserDeletePluginRequest();
                            request.pluginId = plugin.pid;
                            // The failure callbacks restore target instead of plugin, because the
                            // holder may be rebound to another plugin before the reply arrives.
                            final UserPluginsResponse.Plugin target = plugin;


                            // An enabled plugin is being turned off. The request is sent first,
                            // then the button and flag are switched without waiting for the reply.
                            if (plugin.enable) {
                                pluginApi.removeUserPlugin(request, new VapCallback<UserDeletePluginResponse>() {

                                    @Override
                                    public void onSuccess(UserDeletePluginResponse result) {

                                    }

                                    @Override
                                    public void onFailure(Status status, VapError vapError) {
                                        // On failure the button and plugin.enable both go
                                        // back to enabled.
                                        updateButtonState(true);
                                        target.enable = true;
                                        ToastUtil.show(itemView.getContext(), "移除失败，请稍后重试");
                                    }
                                });

                                // This switch happens right away; only onFailure reverses it, and
                                // onSuccess changes nothing.
                                updateButtonState(false);
                                plugin.enable = false;

                                AnalyticsManager.trackClickWithParams("market_plugin_off",
                                        new String[]{"pluginId", request.pluginId + ""});

                            } else {

                                // A disabled plugin is being turned on. addUserPlugin takes the
                                // same request type, which carries only the plugin id.
                                pluginApi.addUserPlugin(request, new VapCallback<UserDeletePluginResponse>() {

                                    @Override
                                    public void onSuccess(UserDeletePluginResponse result) {

                                    }

                                    @Override
                                    public void onFailure(Status status, VapError vapError) {
                                        // On failure the button and plugin.enable both go
                                        // back to disabled.
                                        updateButtonState(false);
                                        target.enable = false;
                                        ToastUtil.show(itemView.getContext(), "添加失败，请稍后重试");
                                    }
                                });

                                updateButtonState(true);
                                plugin.enable = true;

                                AnalyticsManager.trackClickWithParams("market_plugin_on",
                                        new String[]{"pluginId", request.pluginId + ""});


                            }

                        }
                    }
                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (acceptClick(500)) {

                        if (plugin == null) {
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putLong("pid", plugin.pid);
                        bundle.putString("name", plugin.name);
                        // Passes pid and name to the detail page in a Bundle; 101 is the request
                        // code MarketListActivity checks to reload the list.
                        JumpNavigator.openUrlWithBundleAndRequestCode(itemView.getContext(), JumpNavigator.buildJumpUrl("plugin/detail"), bundle, Integer.valueOf(101));


                        AnalyticsManager.trackClickWithParams("market_plugin_click",
                                new String[]{"pluginId", plugin.pid + ""});

                    }
                }
            });

        }

        /**
         * Holders are reused for other plugins, so the button and badge are set on every path.
         * Name, summary and icon are set only when not empty, so an empty value leaves whatever
         * the view last showed.
         */
        public void bind(UserPluginsResponse.Plugin plugin) {

            this.plugin = plugin;

            // title
            if (!TextUtils.isEmpty(plugin.name)) {
                titleView.setText(plugin.name);
            }

            // summary
            if (!TextUtils.isEmpty(plugin.summary)) {
                summaryView.setText(plugin.summary);
            }

            // icon
            if (!TextUtils.isEmpty(plugin.iconUrl)) {
                icon.loadImage(plugin.iconUrl);
            }

            // button
            if (plugin.removable == false) {
                // A non-removable plugin gets a fixed gray 默认服务 label, and its button takes no
                // clicks.
                actionButton.setClickable(false);
                actionButton.setBackgroundResource(R.drawable.ime_market_button_bg_gray);
                actionButton.setTextColor(Color.parseColor("#CBCDD3"));
                actionButton.setText("默认服务");
            } else {
                // Clickable is turned back on because this holder may last have shown a
                // non-removable plugin.
                actionButton.setClickable(true);
                updateButtonState(plugin.enable);
            }


            if (plugin.newPlugin) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }

        }


        /**
         * The button shows the action a click will take: a disabled plugin gets a blue 启用 (enable)
         * button, and an enabled one gets a white 停用 (disable) button.
         */
        private void updateButtonState(boolean enable) {
            if (!enable) {
                actionButton.setBackgroundResource(R.drawable.ime_market_button_bg_blue);
                actionButton.setText("启用");
                actionButton.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                actionButton.setBackgroundResource(R.drawable.ime_market_button_bg_white);
                actionButton.setText("停用");
                actionButton.setTextColor(Color.parseColor("#0A86FF"));
            }

        }

    }


    /**
     * Time of the last accepted click, shared by every holder of this adapter; it starts at 0.
     */
    private long lastClickTime;

    // Debounce: accepts a click only if the interval has passed since the last accepted one
    private boolean acceptClick(int interval) {
        boolean flag = false;
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The check is strictly greater than the interval. If the last accepted click was at 1000
        // and the interval is 500, a click at 1500 is dropped and one at 1501 is accepted. An
        // interval of 0 or less never accepts.
        if (interval > 0 && lastClickTime + interval < now) {
            lastClickTime = now;
            flag = true;
        }
        return flag;
    }

}
