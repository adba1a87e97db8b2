/*
 * Window telling the user a marketing tool is not yet enabled, with a button that opens the
 * enabling page. A tap first checks for a fixed companion package. Without it, an alert window
 * appears and is dismissed 2.5 seconds later; otherwise the link stored by onShow opens through
 * JumpNavigator.
 */
package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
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
 * 营销工具 - 未开通
 */
public class WDIMEActivityOpen extends WDIMEWindow<String> {

    private Button button;

    /**
     * Set by onShow; null until a non-empty link arrives, and an empty one keeps the previous
     * link.
     */
    private String link;

    public WDIMEActivityOpen(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_activity_operation, this);

        button = (Button) findViewById(R.id.view_activity_btn);
        button.setText("立即开通");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean installed = AndroidUtils.isPackageInstalled(getContext(), "com.fenvolin.weishop");
                if (!installed) {
                    showAlert("请先安装微店店长版", 1);
                    // Dismissal reuses showAlert with an empty string and the same priority, run
                    // 2500 ms later on this view.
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
        TextView hintView = (TextView) findViewById(R.id.view_activity_hint);
        hintView.setText("暂未开通该营销工具");
    }

    @Override
    protected void onShow(String link) {
        if (!TextUtils.isEmpty(link)) {
            this.link = link;
        }
    }

    @Override
    protected void onHidden() {
    }

    /**
     * A non-empty text shows the alert window with it; an empty one dismisses the alert window at
     * that priority.
     */
    protected void showAlert(String alert, int priority) {
        if (!TextUtils.isEmpty(alert)) {
            BaseWindow.showWindow(this, WDIMEActivityAlertView.class, priority, alert);
        } else {
            BaseWindow.dismissWindow(this, WDIMEActivityAlertView.class, priority);
        }
    }
}
