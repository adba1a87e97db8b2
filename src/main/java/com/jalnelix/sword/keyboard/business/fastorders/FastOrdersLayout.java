/*
 * Abstract base for the fast-order keyboard panel that opens and closes each of its stacked
 * sub-windows through BaseWindow. Every show method follows one convention: a true flag or
 * non-null payload shows that window class at the given priority with the payload, and false or
 * null dismisses the same class at that priority. The layout declares the list, SKU and
 * price-change listener interfaces and passes itself as payload, so those windows report back to
 * it. Subclasses supply the callback bodies and decide the order in which windows appear.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.business.fastorders.view.WDIMEFastOrdersGuideView;
import com.jalnelix.sword.keyboard.util.GuidePreferences;
import com.jalnelix.sword.keyboard.view.WDIMEAlertView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

import java.util.List;

/**
 * 快速交易招商商品浮层选择视图
 */
public abstract class FastOrdersLayout extends WDIMELayout implements WDIMEFastOrdersAlterPriceView.AlterPriceCallback,
        WDIMEFastOrdersListView.Listener, WDIMESKUView.OnSkuConfirmListener {


    public FastOrdersLayout(Context context) {
        super(context);
    }

    /**
     * 登录界面
     *
     * @param isShow 是否显示
     */
    protected void showLoginView(boolean isShow, int priority) {
        // Dismissal must use the same priority the window was shown with; the message string is
        // the payload handed to the login window.
        if (isShow) {
            BaseWindow.showWindow(this, WDIMELoginView.class, priority, "暂未登录，无法查询您的商品信息");

        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }

    /**
     * 商品sku选择界面
     *
     * @param order 被选中的商品
     */
    protected void showSkuView(WDIMEFastOrdersListView.OrderInfo order, int priority) {
        if (order != null) {
            // The payload pairs the chosen order with this layout, which declares
            // OnSkuConfirmListener, so the SKU window can report the confirmation back here.
            BaseWindow.showWindow(this, WDIMESKUView.class, priority, new Pair<>(order, this));
        } else {
            BaseWindow.dismissWindow(this, WDIMESKUView.class, priority);
        }
    }

    /**
     * 商品列表界面
     *
     * @param isShow 是否显示
     */
    protected void showListView(boolean isShow, int priority) {
        if (isShow) {
            // Passing this lets the list window call back through the Listener interface this
            // class declares.
            BaseWindow.showWindow(this, WDIMEFastOrdersListView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMEFastOrdersListView.class, priority);
        }
    }

    /**
     * 改价视图
     */
    protected void showAlterPriceView(boolean isShow, int priority) {
        if (isShow) {
            // Same pattern as the list: this layout is the AlterPriceCallback payload.
            BaseWindow.showWindow(this, WDIMEFastOrdersAlterPriceView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMEFastOrdersAlterPriceView.class, priority);
        }
    }

    /**
     * 确定发送的视图
     *
     * @param orders 需要发送的商品
     */
    protected void showSendView(List<WDIMEFastOrdersListView.OrderInfo> orders, int priority) {
        // Only null dismisses; an empty but non-null list still shows the send window.
        if (orders != null) {
            BaseWindow.showWindow(this, com.jalnelix.sword.keyboard.business.fastorders.WDIMEFastOrderSendView.class, priority, orders);
        } else {
            BaseWindow.dismissWindow(this, com.jalnelix.sword.keyboard.business.fastorders.WDIMEFastOrderSendView.class, priority);
        }
    }

    /**
     * 改价确定发送的视图
     *
     * @param detailId 需要改价商品的id
     */
    protected void showAlterPriceSendView(Long detailId, int priority) {
        if (detailId != null) {
            // The boxed id doubles as the show flag: null dismisses, and any value, including 0,
            // shows the window with that id.
            BaseWindow.showWindow(this, com.jalnelix.sword.keyboard.business.fastorders.WDIMEAlterPriceSendView.class, priority, detailId);
        } else {
            BaseWindow.dismissWindow(this, com.jalnelix.sword.keyboard.business.fastorders.WDIMEAlterPriceSendView.class, priority);
        }
    }

    protected void showAlert(String text, int priority) {
        if (text != null) {
            BaseWindow.showWindow(this, WDIMEAlertView.class, priority, text);
        } else {
            BaseWindow.dismissWindow(this, WDIMEAlertView.class, priority);
        }
    }

    @Override
    protected float getHeightRatio() {
        return 1.34f;
    }


    protected boolean consumeFastOrderGuide() {
        // Returns true only when the preference says the guide is due, and records it as shown in
        // the same call, so a caller that gets true must show the guide itself.
        boolean result = false;
        if (GuidePreferences.shouldShowFastOrderGuide(getContext())) {
            result = true;
            GuidePreferences.markFastOrderGuideShown(getContext());
        }
        return result;
    }

    protected void showGuideView(boolean isShow, int priority) {
        if (isShow) {
            // The guide window receives a drawable resource id as its payload rather than text or
            // a model.
            BaseWindow.showWindow(this, WDIMEFastOrdersGuideView.class, priority, R.drawable.userguide_fast_order);
        } else {
            BaseWindow.dismissWindow(this, WDIMEFastOrdersGuideView.class, priority);
        }
    }

}
