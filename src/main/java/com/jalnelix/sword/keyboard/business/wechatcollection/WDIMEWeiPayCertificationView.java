/*
 * A certification prompt with two buttons, both handled in onClick. Going to certification starts
 * an activity by intent action when a particular app is installed. Otherwise it shows a notice and
 * opens that app's market listing. Both buttons record an analytics click and then hide this
 * window.
 */
package com.jalnelix.sword.keyboard.business.wechatcollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

/**
 * 身份认证提示界面
 */
public class WDIMEWeiPayCertificationView extends WDIMEWindow<String> implements View.OnClickListener {
    private String certUrl = "appscheme://shop.example/?module=page&identifier=ACUserCredentCommitPage&param=%7b%22cert_type%22%3a%22IC%22%7d";
    private TextView goCertButton;
    private TextView cancelButton;

    public WDIMEWeiPayCertificationView(Context context) {
        super(context);
    }

    public WDIMEWeiPayCertificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEWeiPayCertificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        setClickable(true);
        inflate(getContext(), R.layout.view_certification, this);
        goCertButton = (TextView) findViewById(R.id.tv_certification_goto_certification);
        goCertButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.tv_certification_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void onShow(String args) {

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_certification_goto_certification:{
                // The certification screen is reached by action name inside the other app, so that
                // app must be installed.
                if (AndroidUtils.isPackageInstalled(getContext(), "com.fenvolin.weishop")) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setAction("com.fenvolin.android.intent.action.UserCredentinalAuthCommitActivity");
                    // The view's activity is used to start the intent; when none is found, nothing
                    // starts, but the window still hides.
                    Activity activity = AndroidUtils.getActivity(v);
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                } else {
                    Toast.makeText(getContext(), "检测到您未安装店铺管家，请前往应用市场安装", Toast.LENGTH_SHORT).show();
                    try {
                        Uri uri = Uri.parse(String.format("market://details?id=%s", "com.fenvolin.weishop"));
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK is needed here because getContext() may not be an Activity.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(it);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "您没有安装应用市场", Toast.LENGTH_SHORT).show();
                    }
                }
                AnalyticsManager.trackClick("weipay_goto_certification");
                // The window hides after either branch, whether or not anything was launched.
                hide(Boolean.TRUE);
                break;
            }
            case R.id.tv_certification_cancel: {
                AnalyticsManager.trackClick("weipay_close_certification");
                hide(Boolean.TRUE);
                break;
            }
        }
    }
}
