/*
 * Shows a settings page of route rows and turns each tap into navigation. onContentFrameCreated
 * looks up nine BusinessRouteView rows in the inflated layout and registers the fragment as their
 * shared click listener. onClick then dispatches on the tapped view's id. Most rows open the route
 * string stored in the view's tag through JumpNavigator. Two of those rows first require a
 * logged-in user, and the help row opens a fixed page and records a click event.
 */
package com.jalnelix.sword.host.business.inputcenter;

import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.host.business.inputcenter.views.BusinessRouteView;
import com.jalnelix.sword.host.view.frame.IMEBaseFragment;

public class BusinessSettingFragment extends IMEBaseFragment implements View.OnClickListener {


    private BusinessRouteView goodsView;
    private BusinessRouteView usefulWordView;
    private BusinessRouteView albumView;
    private BusinessRouteView orderView;
    private BusinessRouteView fastOrderView;
    private BusinessRouteView messageView;
    private BusinessRouteView couponView;
    private BusinessRouteView locationView;
    private BusinessRouteView helpView;

    @Override
    public int getContentLayoutRes() {
        return R.layout.fragment_input_business_setting;
    }

    @Override
    protected void onContentFrameCreated(FrameLayout contentFrame) {
        super.onContentFrameCreated(contentFrame);

        goodsView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_goods);
        usefulWordView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_usefulword);
        albumView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_album);
        orderView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_order);
        messageView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_message);
        couponView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_coupon);
        locationView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_location);
        helpView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_help);
        fastOrderView = (BusinessRouteView) contentFrame.findViewById(R.id.routeview_input_center_business_fastorder);

        // All nine rows share this fragment as their listener, so adding a row means both
        // registering it here and giving it a case in onClick.
        goodsView.setOnClickListener(this);
        usefulWordView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        orderView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        couponView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        fastOrderView.setOnClickListener(this);
    }

    @Override
    protected boolean isTopBarEnabled() {
        return true;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "示例键盘";
    }

    @Override
    protected boolean isDividerAlwaysShown() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.routeview_input_center_business_goods:
                // The tag's route string goes through buildJumpUrl to form the URL that openUrl
                // opens from this fragment's activity.
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.routeview_input_center_business_usefulword:
                // Useful words need a login. Without one, this handler only starts login and does
                // not navigate, so the route opens on a later tap once isLoggedIn returns true.
                if (!WDIMELoginManager.isLoggedIn()) {
                    WDIMELoginManager.login(getActivity());
                } else {
                    JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                }

                break;
            case R.id.routeview_input_center_business_album:
                // Same login gate as the useful-words row.
                if (!WDIMELoginManager.isLoggedIn()) {
                    WDIMELoginManager.login(getActivity());
                } else {
                    JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                }
                break;
            case R.id.routeview_input_center_business_order:
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.routeview_input_center_business_message:
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.routeview_input_center_business_fastorder:
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.routeview_input_center_business_coupon:
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.routeview_input_center_business_location:
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.routeview_input_center_business_help:
                // Help ignores the view's tag and opens a fixed page. It then records the click
                // under the "user_guide" event name, after the page has been opened.
                JumpNavigator.openUrl(getActivity(), "https://h5.keyboard-app.example/m/ime-help");
                AnalyticsManager.trackClick("user_guide");
                break;
            default:
                // Any other id does nothing.
                break;
        }

    }
}
