/*
 * Search result container added to the drag layer after a query is submitted. The constructor
 * builds a padded frame and shows one window in it: WDIMELoginView when no user is logged in,
 * otherwise WDIMEGoodsSearchView for type 0 or WDIMEOrderSearchView for type 1, passing allTabs
 * and the query as a pair. Any other type leaves the frame empty. A tap on the frame dismisses the
 * drag layer, and computeStep and applyValue fade the whole view in.
 */
package com.jalnelix.sword.keyboard.business.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.CoupleService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.goods.search.WDIMEGoodsSearchView;
import com.jalnelix.sword.keyboard.business.order.search.WDIMEOrderSearchView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

public class WDIMESearchOutputView extends CoupleService.CoupleView {

    private FrameLayout contentFrame;

    public WDIMESearchOutputView(Context context, boolean allTabs, Integer pageType, String searchContent) {
        super(context);
        initViews();

        //此时还没登录
        if (!WDIMELoginManager.isLoggedIn()) {
            BaseWindow.showWindow(contentFrame, WDIMELoginView.class, 0);
        }
        //搜商品 or 订单
        else {
            // A null type falls back to 0.
            int page = pageType == null ? 0 : pageType;
            switch (page) {
                case 0:
                    BaseWindow.showWindow(contentFrame, WDIMEGoodsSearchView.class, 0, new Pair<Object, Object>(allTabs, searchContent));
                    AnalyticsManager.trackClick("search_goods_begin");
                    break;
                case 1:
                    BaseWindow.showWindow(contentFrame, WDIMEOrderSearchView.class, 0, new Pair<Object, Object>(allTabs, searchContent));
                    AnalyticsManager.trackClick("search_order_begin");
                    break;
            }
        }
    }

    private void initViews() {
        setClickable(true);

        contentFrame = new FrameLayout(getContext());
        contentFrame.setPadding(0, getTopPadding(getContext()), 0, 0);
        addView(contentFrame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        contentFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that reaches the frame itself closes the drag layer.
                WDIMEService.getInstance().dismissDragLayer(true);
            }
        });
    }

    @Override
    public float computeStep(float progress, float target) {
        float totalProgress = 1;
        float executeDuring = 180;
        // Constant step of 1/180 of progress per unit of time, whatever the progress.
        return totalProgress / executeDuring;
    }

    @Override
    public void applyValue(View view, float progress) {
        // Alpha follows progress directly, from transparent at 0 to opaque at 1.
        view.setAlpha(progress);
    }

    private static int getTopPadding(Context context) {
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Portrait uses 12% and landscape uses 6.8% of the screen width, each multiplied by the
        // matching UiScale factor. Example: portrait, width scale 1 and width 1080 px give 129.6,
        // truncated to 129.
        return (int) ((UiScale.isPortrait(context) ? 0.12f * UiScale.getWidthScale() : 0.068f * UiScale.getHeightScale()) * screenWidth);
    }

}
