/*
 * Hosts the input method's main panel and acts on its item taps. The container adds one MainPanel
 * through addCoin. A tap on the panel's WDIMEMainView either hides the input method, opens the
 * feedback screen, or builds a new shop-link, coupon, order or message view and passes it to
 * pushView, and each branch records an analytics event. Any SwipeLayout children are handled by
 * updateSwipes: all are asked to remove themselves when the container is attached, and when
 * candidates change the topmost one is closed and the rest are removed.
 */
package com.jalnelix.sword.ui.view.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.feedback.FeedbackManager;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.base.PocketLayout;
import com.jalnelix.sword.ui.view.base.SwipeLayout;
import com.jalnelix.sword.ui.view.coupon.CouponView;
import com.jalnelix.sword.ui.view.keyboard.WDIMECandidateView;
import com.jalnelix.sword.ui.view.message.WDIMEMsgView;
import com.jalnelix.sword.ui.view.order.WDIMEOrderView;
import com.jalnelix.sword.ui.view.shoplink.ShopLinkView;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.DensityUtil;

/**
 * 主面板容器
 */
public class WDIMEMainContainerView extends PocketLayout implements WDIMECandidateView.Refreshable {

    public WDIMEMainContainerView(Context context) {
        this(context, null);
    }

    public WDIMEMainContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEMainContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so init2 runs exactly once per instance however the
        // view is created.
        init2();
    }

    private void init2() {
        setBackgroundColor(Color.parseColor("#FCFCFD"));
        addCoin(new MainPanel(getContext()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // fill is false here, so every SwipeLayout child gets requestRemove and none is closed.
        updateSwipes(false);
    }

    @Override
    public void onCandidateChanged() {
        updateSwipes(true);
    }

    /**
     * Walks children from last to first, so the first SwipeLayout met is the one added last. With
     * fill true that one is closed and fill is cleared, so every earlier SwipeLayout is removed;
     * for example, children [panel, A, B] give B.close() and then A.requestRemove(). With fill
     * false every SwipeLayout is removed.
     */
    private void updateSwipes(boolean fill) {
        for(int i = getChildCount() - 1; i>= 0; --i) {
            View child = getChildAt(i);
            if(child instanceof SwipeLayout) {
                if(!fill) {
                    ((SwipeLayout)child).requestRemove();
                } else {
                    // Clearing fill here limits the close to a single child, the topmost
                    // SwipeLayout.
                    fill = false;
                    ((SwipeLayout)child).close();
                }
            }
        }
    }

    /**
     * Wraps a full-size WDIMEMainView and acts as its click listener; each tap type below leads to
     * one action followed by one analytics event.
     */
    private static class MainPanel extends CoinLayout implements WDIMEMainView.ItemClickListener {

        private WDIMEMainView mainView;

        public MainPanel(Context context) {
            super(context);
            setupMainView();
        }

        private void setupMainView() {
            mainView = new WDIMEMainView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainView.setLayoutParams(lp);
            addView(mainView);
            mainView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(WDIMEMainView.MainItem item) {
            switch(item.type) {
                case WDIMEMainView.MainItem.TYPE_QUALATOR: {
                    // requestHideSelf(0) passes no flags; adaptScreen is then called with this
                    // view's context.
                    WDIMEService.getInstance().requestHideSelf(0);
                    DensityUtil.adaptScreen(getContext());
                    Analytics.trackEvent("qualator_button");
                    break;
                }
                case WDIMEMainView.MainItem.TYPE_SHOPLINK: {
                    openShopLinks();
                    Analytics.trackEvent("goods_category_button");
                    break;
                }
                case WDIMEMainView.MainItem.TYPE_COUPON: {
                    openCoupons();
                    Analytics.trackEvent("coupon_button");
                    break;
                }
                case WDIMEMainView.MainItem.TYPE_ORDER: {
                    openOrders();
                    Analytics.trackEvent("order_button");
                    break;
                }
                case WDIMEMainView.MainItem.TYPE_MSG: {
                    openMessages();
                    Analytics.trackEvent("fx_message_button");
                    break;
                }
                case WDIMEMainView.MainItem.TYPE_FEEDBACK: {
                    // The colours are set before either showFeedback call, so both paths use them.
                    FeedbackManager.getInstance().setColors(new int[]{R.color.ime_base_red1});
                    // Any exception while reading the logged-in user's shop logo, such as a null
                    // user or info, is caught, and the screen is opened again with a null
                    // portrait, so a tap always tries to show feedback.
                    try {
                        String shopPortrait = LoginManager.getInstance().getUser().info.shopLogo;
                        FeedbackManager.getInstance().showFeedback(getContext(), shopPortrait);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FeedbackManager.getInstance().showFeedback(getContext(), null);
                    }
                    Analytics.trackEvent("feedback_button");
                    break;
                }
            }
        }

        /**
         * Each open method builds a new view on every tap and hands it to pushView; no earlier
         * instance is reused.
         */
        private void openShopLinks() {
            ShopLinkView shopLinkView = new ShopLinkView(getContext());
            pushView(shopLinkView);
        }

        private void openCoupons() {
            CouponView couponView = new CouponView(getContext());
            pushView(couponView);
        }

        private void openOrders() {
            WDIMEOrderView orderView = new WDIMEOrderView(getContext());
            pushView(orderView);
        }

        private void openMessages() {
            WDIMEMsgView msgView = new WDIMEMsgView(getContext());
            pushView(msgView);
        }
    }
}
