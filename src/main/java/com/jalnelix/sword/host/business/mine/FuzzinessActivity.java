/*
 * Shows a vertical list backed by FuzzinessAdapter that starts empty and is filled once
 * FuzzinessManager has built its models on a worker thread. The result is passed back through a
 * main-looper Handler, because the adapter update and notifyDataSetChanged have to run on the UI
 * thread.
 */
package com.jalnelix.sword.host.business.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.FuzzinessManager;
import com.jalnelix.sword.host.business.mine.adapter.FuzzinessAdapter;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

import java.util.List;

/**
 * 模糊拼音设置页面
 */

public class FuzzinessActivity extends IMEBaseActivity {

    private RecyclerView recyclerView;
    private FuzzinessAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuzziness);

        recyclerView = (RecyclerView) findViewById(R.id.rv_fuzziness);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new FuzzinessAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The models come back as a raw List and are passed to setModels unchanged; a null
                // result leaves the list empty.
                final List models = FuzzinessManager.getNormalModels(getApplicationContext());
                if (models != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // The adapter is modified only inside this posted task, on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setModels(models);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected String getTitleText() {
        return "模糊拼音设置";
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.ime_base_layout;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }
}
