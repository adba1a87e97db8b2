/*
 * Lists the user's market plugins in a RecyclerView whose PluginListAdapter starts empty and is
 * filled from each successful getPlugins response. Every request sends the time of the last
 * successful load, kept in private preferences, and each success stores a new time. A failure
 * shows a tappable error view that retries the same load, and a RESULT_OK return for request code
 * 101 also reloads the list.
 */
package com.jalnelix.sword.host.business.market;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.UserPluginsRequest;
import com.jalnelix.sword.common.util.vap.response.UserPluginsResponse;
import com.jalnelix.sword.host.business.market.adapter.PluginListAdapter;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 市场模块的插件列表
 */
public class MarketListActivity extends IMEBaseActivity {

    private RecyclerView recyclerView;
    private PluginListAdapter adapter;

    private SwordVapApi vapClient;
    private FrameLayout errorView;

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
    protected String getTitleText() {
        return "服务市场";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_list);
        recyclerView = (RecyclerView) findViewById(R.id.rec_market_list_content);
        errorView = (FrameLayout) findViewById(R.id.fflayout_market_error_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        vapClient = VapCore.getInstance().createService(SwordVapApi.class);
        initList();
    }

    private void initList() {
        // The adapter starts with an empty list so the screen can render before the first response
        // arrives.
        ArrayList<UserPluginsResponse.Plugin> data = new ArrayList<>();
        adapter = new PluginListAdapter(data);
        recyclerView.setAdapter(adapter);
        loadPlugins();
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPlugins();
            }
        });
    }

    private void loadPlugins() {
        UserPluginsRequest request = new UserPluginsRequest();
        // On the first run nothing is stored yet, so the current time is sent instead.
        request.lastRequestTime = getLastRequestTime().trim();

        vapClient.getPlugins(request, new VapCallback<UserPluginsResponse>() {
            @Override
            public void onSuccess(UserPluginsResponse userPluginsResponse) {
                // A success hides any error view left by an earlier failure, and the time is
                // stored only after the adapter has the new plugins.
                if (errorView.getVisibility() != View.GONE) {
                    errorView.setVisibility(View.GONE);
                }
                adapter.setPlugins(userPluginsResponse.plugins);
                saveLastRequestTime();
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                // The adapter is not touched, so the previous list stays under the error view;
                // tapping that view calls loadPlugins again.
                if (errorView.getVisibility() != View.VISIBLE) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void saveLastRequestTime() {
        // Uses the same pattern and preference key as getLastRequestTime; change both
        // together. apply() writes asynchronously.
        String lastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(System.currentTimeMillis());
        SharedPreferences sharedPreferences = getSharedPreferences("ime_plugin_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("last_request_time", lastUpdateTime).apply();
    }

    private String getLastRequestTime() {
        // The fallback is the current time in the device's default time zone, in the same pattern
        // that saveLastRequestTime writes.
        String defaultDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        SharedPreferences sharedPreferences = getSharedPreferences("ime_plugin_list", Context.MODE_PRIVATE);
        return sharedPreferences.getString("last_request_time", defaultDatetime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            loadPlugins();
        }
    }

    @Override
    public void onBackPressed() {
        // Both back paths report result code 100 rather than RESULT_OK.
        setResult(100);
        finish();
    }

    @Override
    protected boolean onBackClick(View v) {
        setResult(100);
        return super.onBackClick(v);
    }


}
