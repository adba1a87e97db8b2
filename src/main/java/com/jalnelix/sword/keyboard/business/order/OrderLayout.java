/*
 * Shared base for the order-query layouts that show or dismiss overlay windows through BaseWindow:
 * the empty page, error page, order detail, login prompt and guide. Each helper pairs a showWindow
 * call, which carries that window's payload, with a dismissWindow call for the same view class and
 * priority. The class is abstract and implements WDIMErrorView.RetryListener. It passes itself as
 * the error window's argument, so that window reports back to the concrete layout.
 */
package com.jalnelix.sword.keyboard.business.order;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.Gravity;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.WDIMEGuideView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

/**
 * 订单查询布局
 */
public abstract class OrderLayout extends WDIMELayout implements WDIMErrorView.RetryListener {

    public OrderLayout(Context context) {
        super(context);
    }

    /**
     * 是否显示空白页面
     *
     * @param show     是否显示
     * @param priority 优先级
     */
    protected void showEmpty(boolean show, int priority) {
        if (show) {
            // The empty window receives a Pair of a drawable resource id and the fixed "no orders"
            // text.
            BaseWindow.showWindow(this, WDIMEmptyView.class, priority,
                    new Pair<>(R.drawable.ime_order_empty, "暂无订单"));
        } else {
            BaseWindow.dismissWindow(this, WDIMEmptyView.class, priority);
        }
    }


    /**
     * 是否显示报错信息
     *
     * @param show     是否显示
     * @param priority 优先级
     */
    protected void showError(boolean show, int priority) {
        if (show) {
            // The error window's argument is this layout itself, which the window can use as its
            // RetryListener.
            BaseWindow.showWindow(this, WDIMErrorView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMErrorView.class, priority);
        }
    }

    /**
     * 是否显示物流信息
     *
     * @param orderInfo 订单信息
     * @param priority  优先级
     */
    protected void showOrderDetail(String[] orderInfo, int priority) {
        // A null array dismisses the detail window, so there is no separate show flag here. A
        // non-null array goes to WDIMEOrderDetailView.onShow, which reads index 0 as the order id
        // and index 1 as the order status, so it must hold at least two elements.
        if (orderInfo != null) {
            BaseWindow.showWindow(this, WDIMEOrderDetailView.class, priority, orderInfo);
        } else {
            BaseWindow.dismissWindow(this, WDIMEOrderDetailView.class, priority);
        }
    }

    /**
     * 是否显示登陆界面
     *
     * @param show             是否显示
     * @param priority         优先级
     */
    protected void showLogin(boolean show, int priority) {
        if (show) {
            // The login window receives only the prompt text shown to a user who is not logged in.
            BaseWindow.showWindow(this, WDIMELoginView.class, priority, "暂未登录，无法查询您的订单信息");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }

    /**
     * 是否显示引导页
     *
     * @param show            是否显示
     * @param priority        优先级
     */
    protected void showGuide(final boolean show, int priority) {
        if (show) {
            // The guide payload is a nested raw Pair. The inner pair holds true and the guide
            // drawable, and the outer pair adds the gravity Gravity.TOP | Gravity.RIGHT.
            BaseWindow.showWindow(this, WDIMEGuideView.class, priority,
                    new Pair(new Pair<>(true, R.drawable.userguide_orders_search), Gravity.TOP | Gravity.RIGHT));
        } else {
            BaseWindow.dismissWindow(this, WDIMEGuideView.class, priority);
        }
    }
}
