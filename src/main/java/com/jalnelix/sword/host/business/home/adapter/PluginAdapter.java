/*
 * Shows the user's plugins as tiles with an icon, a title and an optional badge, each tile's
 * height taken from the screen width. setPlugins replaces the adapter's own list and redraws. The
 * showNew flag is read only when a tile is bound, so changing it affects tiles the next time they
 * bind. A tap routes by plugin name: two fixed names open fixed in-app routes, and any other
 * plugin opens its own url, after a login check when the plugin requires auth.
 */
package com.jalnelix.sword.host.business.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.response.UserPluginsResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;

import java.util.ArrayList;
import java.util.List;

public class PluginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<UserPluginsResponse.Plugin> plugins = new ArrayList<>();
    /**
     * Both direct assignment and setShowNew change only this field; neither triggers a rebind.
     */
    public boolean showNew = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.view_wdassistant_item_common, group, false);
        // The height is a third of the screen width minus 18dp on each side; for example, at
        // density 3 on a 1080 px screen it is (1080 - 54 * 2) / 3 = 324 px.
        view.getLayoutParams().height = (AndroidUtils.getScreenWidth(group.getContext()) - AndroidUtils.dipToPx(group.getContext(), 18) * 2) / 3;
        return new PluginViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Turning off clipping lets tile contents draw outside their own bounds inside the list.
        recyclerView.setClipChildren(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only PluginViewHolder is ever created, so this check always passes for holders from this
        // adapter.
        if(holder instanceof PluginViewHolder){
            ((PluginViewHolder) holder).bind(plugins.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    public void setPlugins(List<UserPluginsResponse.Plugin> pluginList){
        plugins.clear();
        plugins.addAll(pluginList);
        notifyDataSetChanged();
    }

    public void setShowNew(boolean show){
        showNew = show;
    }

    private class PluginViewHolder extends RecyclerView.ViewHolder{

        /**
         * This is set in bind and read by the click listener, so a tap acts on the plugin the tile
         * currently shows.
         */
        private UserPluginsResponse.Plugin plugin;

        private View newBadge;
        private FrameLayout container;
        private WDIMEImageView icon;
        private TextView title;

        PluginViewHolder(final View itemView) {
            super(itemView);
            newBadge = itemView.findViewById(R.id.iv_assistant_new);
            container = (FrameLayout)itemView.findViewById(R.id.flayout_assistant);
            icon = (WDIMEImageView)itemView.findViewById(R.id.img_assistant_icon);
            title = (TextView)itemView.findViewById(R.id.txt_assistant_title);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plugin with an empty url ignores taps, including the two fixed names
                    // below, even though those do not use the url.
                    if(TextUtils.isEmpty(plugin.url))
                        return;
                    // This fixed name opens the keyboard/home route with guide_path set to
                    // keyboard/inputcenter, and no click is recorded.
                    if(TextUtils.equals(plugin.name, "微店输入法")){
                        JumpNavigator.openUrl(AndroidUtils.getActivity(itemView), JumpNavigator.buildJumpUrlWithParams("keyboard/home", "guide_path", "keyboard/inputcenter"));
                    }else if(TextUtils.equals(plugin.name, "添加服务")){
                        // The list screen is opened for a result with request code 1001, so the
                        // activity that receives the result must match that code.
                        JumpNavigator.openUrlWithRequestCode(AndroidUtils.getActivity(itemView), JumpNavigator.buildJumpUrl("plugin/list"), 1001);
                        AnalyticsManager.trackClick("add_plugin");
                    }else{
                        if(plugin != null) {
                            // For plugins that require auth, a logged-out tap starts login instead
                            // of opening the url.
                            if(plugin.auth){
                                if (!WDIMELoginManager.isLoggedIn()) {
                                    WDIMELoginManager.login(AndroidUtils.getActivity(itemView));
                                }else{
                                    JumpNavigator.openUrl(AndroidUtils.getActivity(itemView), plugin.url);
                                }
                            }else{
                                JumpNavigator.openUrl(AndroidUtils.getActivity(itemView), plugin.url);
                            }
                            // The click is recorded with the plugin id as a string in every case
                            // of this branch, whether the url was opened or login was started.
                            AnalyticsManager.trackClickWithParams("assistant_plugin_click", new String[]{"pluginId", plugin.pid + ""});
                        }
                    }
                }
            });
        }

        public void bind(UserPluginsResponse.Plugin plugin){
            this.plugin = plugin;
            if(!TextUtils.isEmpty(plugin.name)){
                title.setText(plugin.name);
                // The badge can show only on the tile with this fixed name, and only while showNew
                // is true; every other named tile hides it.
                if(TextUtils.equals(plugin.name, "添加服务") && showNew) {
                    newBadge.setVisibility(View.VISIBLE);
                }else{
                    newBadge.setVisibility(View.GONE);
                }
            }
            if(!TextUtils.isEmpty(plugin.iconUrl)){
                icon.loadImage(plugin.iconUrl);
            }else{
                // With no icon url, loadImage is still called, with null, so the icon view is
                // updated on every bind rather than left as it was.
                icon.loadImage(null);
            }
        }
    }
}
