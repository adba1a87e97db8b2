/*
 * Shows the my tab: an account header and rows for feedback, app rating, sharing and an about
 * entry. onContentFrameCreated binds the views and wires one click handler for all of them. It
 * then fills in the version and requests the unread feedback count. refreshUserInfo redraws the
 * header from WDIMELoginManager on each resume and on each login-state notice.
 */
package com.jalnelix.sword.host.business.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.feedback.FeedbackManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.view.DrawableTextView;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.host.business.inputcenter.views.BusinessRouteView;
import com.jalnelix.sword.host.view.dialog.ShareDialog;
import com.jalnelix.sword.host.view.frame.IMEBaseFragment;

public class MyFragment extends IMEBaseFragment implements View.OnClickListener {

    private WDIMEImageView avatarView;
    private DrawableTextView loginButton;
    private TextView nameView;
    private BusinessRouteView feedbackItem;
    private BusinessRouteView gradeItem;
    private BusinessRouteView recommendItem;
    private BusinessRouteView aboutItem;


    @Override
    public int getContentLayoutRes() {
        return R.layout.fragment_me;
    }

    @Override
    protected void onContentFrameCreated(FrameLayout contentFrame) {
        avatarView = (WDIMEImageView) contentFrame.findViewById(R.id.user_logo);
        loginButton = (DrawableTextView) contentFrame.findViewById(R.id.user_login);
        nameView = (TextView) contentFrame.findViewById(R.id.user_name);
        feedbackItem = (BusinessRouteView) contentFrame.findViewById(R.id.ime_feedback);
        gradeItem = (BusinessRouteView) contentFrame.findViewById(R.id.ime_grade);
        recommendItem = (BusinessRouteView) contentFrame.findViewById(R.id.ime_recommend);
        aboutItem = (BusinessRouteView) contentFrame.findViewById(R.id.ime_about);

        nameView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        gradeItem.setOnClickListener(this);
        recommendItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        // Both calls use aboutItem and feedbackItem, so they must run after the lookups above.
        showVersion();
        loadUnreadFeedbackCount();
    }

    @Override
    protected boolean isTopBarEnabled() {
        return false;
    }

    private void loadUnreadFeedbackCount() {
        FeedbackManager.getInstance().loadUnreadCount(new FeedbackManager.ResultCallback() {
            @Override
            public void onResult(int unreadFeedbackCount) {
                // A negative count such as -1 is shown as 0; other values pass through unchanged,
                // so 3 is shown as 3.
                unreadFeedbackCount = unreadFeedbackCount < 0 ? 0 : unreadFeedbackCount;
                feedbackItem.setInfoText(String.format("未读%s条", unreadFeedbackCount));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on resume picks up a login that finished in another activity.
        refreshUserInfo();
    }

    @Override
    public void onLoginStateChanged() {
        // As on the assistant tab, a notice that comes before the views are bound changes nothing.
        if (nameView != null) {
            refreshUserInfo();
        }
    }

    private void showVersion() {
        // The version name from AndroidUtils goes after the v prefix, and the info text's right
        // margin is set to zero.
        aboutItem.setInfoText(String.format("当前版本v%s", AndroidUtils.getVersionName(getContext())));
        aboutItem.setInfoMarginRight(0.0F);
    }

    private void refreshUserInfo() {
        // When signed in, the logout button is shown along with the shop name and logo. When
        // signed out, the button is hidden, the name view becomes a login prompt and the default
        // logo is shown.
        if (WDIMELoginManager.isLoggedIn()) {
            loginButton.setText("退出该账号");
            loginButton.setVisibility(View.VISIBLE);
            nameView.setText(WDIMELoginManager.getShopName());
            avatarView.loadImage(WDIMELoginManager.getShopLogo());
        } else {
            loginButton.setVisibility(View.GONE);
            nameView.setText("点击登录");
            avatarView.loadResource(R.drawable.default_user_logo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both views share one branch, so tapping the name when signed in also signs out.
            case R.id.user_name:
            case R.id.user_login:
                if (WDIMELoginManager.isLoggedIn()) {
                    // The tab shows the signed-out state when the sign-out notice comes
                    // (onLoginStateChanged), once the server has answered.
                    WDIMELoginManager.logout();
                    AnalyticsManager.trackClick("logout_button");
                } else {
                    // Passes the hosting activity and request code 10000, the code that
                    // HomeActivity checks in onActivityResult.
                    WDIMELoginManager.loginForResult(getActivity(), 10000);
                    AnalyticsManager.trackClick("login_button");
                }
                break;
            case R.id.ime_feedback:
                // Opens feedback with the custom URL that the manager supplies.
                FeedbackManager.getInstance().open(getActivity(), FeedbackManager.getInstance().getCustomUrl());
                AnalyticsManager.trackClick("app_feedback_button");
                break;
            case R.id.ime_grade:
                // Uses this app's own package name, so the market opens this app's entry.
                AndroidUtils.openAppMarket(getActivity(), getContext().getPackageName());
                AnalyticsManager.trackClick("grade_cell");
                break;
            case R.id.ime_recommend:
                ShareDialog.Builder builder = new ShareDialog.Builder(getActivity());
                // Two share buttons, given ids 1 and 2 with their icons and labels, fill the
                // dialog built below.
                com.qualator.share.view.ShareDialog.ShareItem[] items = new com.qualator.share.view.ShareDialog.ShareItem[]{
                        new com.qualator.share.view.ShareDialog.ShareItem(1, R.drawable.ime_icon_wechat_friend, "微信好友"),
                        new com.qualator.share.view.ShareDialog.ShareItem(2, R.drawable.ime_icon_wechat_timeline, "朋友圈")
                };
                builder.setTitle("我正在使用“悦享输入法”跟你聊天，电商专用的聊天神器!")
                        .setDescription("查订单，发物流，快速添加地址...悦享输入法通通搞定!")
                        .setLink("https://share.example/keyboard/invite.html")
                        .setButtons(items)
                        .setImage("https://img.example/keyboard_share_icon.png")
                        .build().show();
                AnalyticsManager.trackClick("recommend_cell");
                break;
            case R.id.ime_about:
                // The route path comes from the view's tag and is cast to String, so a tag of any
                // other type makes this click throw ClassCastException.
                JumpNavigator.openUrl(getActivity(), JumpNavigator.buildJumpUrl((String) v.getTag()));
                AnalyticsManager.trackClick("about_cell");
                break;

        }
    }
}
