/*
 * Window for a marketing tool that still needs configuring, with a hint and a button that opens
 * the settings link. onShow takes a pair of hint text and link, and each part replaces the current
 * one only when non-empty. The button first checks for a fixed companion package. If it is
 * missing, an alert window shows for 2.5 seconds; otherwise the stored link opens through
 * JumpNavigator.
 */
package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

/**
 * packaged com.jalnelix.sword.keyboard.business.activity
 *
 * 营销工具设置
 */
public class WDIMEActivitySetting extends WDIMEWindow<Pair<String, String>> {

    private Button button;
    private TextView hintView;

    /**
     * Null until onShow delivers a non-empty second value.
     */
    private String link;

    public WDIMEActivitySetting(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_activity_operation, this);

        button = (Button) findViewById(R.id.view_activity_btn);
        button.setText("立即设置");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean installed = AndroidUtils.isPackageInstalled(getContext(), "com.fenvolin.weishop");
                if (!installed) {
                    showAlert("请先安装微店店长版", 1);
                    // Posted on this view, the empty-text call dismisses the alert 2500 ms later.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAlert("", 1);
                        }
                    }, 2500);
                } else {
                    JumpNavigator.openRealJumpUrl(getContext(), link);
                }
            }
        });
        // No text is set here, so the layout's own text stays until onShow supplies a hint.
        hintView = (TextView) findViewById(R.id.view_activity_hint);
    }

    @Override
    protected void onShow(Pair<String, String> item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.first)) {
                hintView.setText(item.first);
            }
            if (!TextUtils.isEmpty(item.second)) {
                link = item.second;
            }
        }
    }

    @Override
    protected void onHidden() {
    }

    /**
     * Empty text dismisses the alert window at the given priority; anything else shows it with
     * that text.
     */
    protected void showAlert(String alert, int priority) {
        if (!TextUtils.isEmpty(alert)) {
            BaseWindow.showWindow(this, WDIMEActivityAlertView.class, priority, alert);
        } else {
            BaseWindow.dismissWindow(this, WDIMEActivityAlertView.class, priority);
        }
    }
}
