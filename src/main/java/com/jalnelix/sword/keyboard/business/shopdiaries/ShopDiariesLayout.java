/*
 * Base layout for the shop-diary pages that shows or hides overlay windows on itself: a login
 * prompt, an error view, an empty placeholder and a share view. Each helper goes through
 * BaseWindow with the caller's priority and hands the window its data.
 */
package com.jalnelix.sword.keyboard.business.shopdiaries;

import android.content.Context;

import com.jalnelix.sword.common.util.vap.response.ShopDiaryResponse;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

/**
 * 逛店长笔记主页布局（基类）
 */

public abstract class ShopDiariesLayout extends WDIMELayout implements WDIMErrorView.RetryListener {


    public ShopDiariesLayout(Context context) {
        super(context);
    }

    /**
     * Each helper shows its window when asked and dismisses it otherwise, at the given
     * priority.
     */
    protected void showLoginView(boolean show, int priority) {
        if (show) {
            BaseWindow.showWindow(this, WDIMELoginView.class, priority, "暂未登录，无法查看店长笔记");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }


    /**
     * Passes this layout as the window's data; the layout implements WDIMErrorView.RetryListener.
     */
    protected void showErrorView(boolean show, int priority) {
        if (show) {
            BaseWindow.showWindow(this, WDIMErrorView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMErrorView.class, priority);
        }
    }

    /**
     * The empty placeholder receives null data.
     */
    protected void showEmptyView(boolean show, int priority) {
        if (show) {
            BaseWindow.showWindow(this, WDIMEShopDiariesEmptyView.class, priority, null);
        } else {
            BaseWindow.dismissWindow(this, WDIMEShopDiariesEmptyView.class, priority);
        }
    }

    /**
     * Here the data itself decides: a diary shows the share window with it, and null dismisses the
     * window.
     */
    protected void showShareView(ShopDiaryResponse data, int priority) {
        if (data != null) {
            BaseWindow.showWindow(this, WDIMEShopDiariesShareView.class, priority, data);
        } else {
            BaseWindow.dismissWindow(this, WDIMEShopDiariesShareView.class, priority);
        }
    }


}
