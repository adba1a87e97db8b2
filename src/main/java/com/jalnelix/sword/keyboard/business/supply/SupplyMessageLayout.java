/*
 * Gives supply-message panels shared helpers that toggle overlay windows through BaseWindow. Each
 * helper takes a flag or a payload. A true flag or a non-null payload shows the window for one
 * view class with that payload. False or null dismisses that class at the given priority.
 * Subclasses must also provide the retry callback, because the layout implements
 * WDIMErrorView.RetryListener and passes itself to the error window.
 */
package com.jalnelix.sword.keyboard.business.supply;

import android.content.Context;
import android.support.v4.util.Pair;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.ListMsgResponse;
import com.jalnelix.sword.keyboard.view.WDIMEAlertView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

/**
 * Base for supply-message panels; each helper shows or dismisses one overlay window type, keyed by
 * priority so a later call with the same priority can close it.
 */
public abstract class SupplyMessageLayout extends WDIMELayout implements WDIMErrorView.RetryListener {
    public SupplyMessageLayout(Context context) {
        super(context);
    }

    /**
     * Shows the login view with a fixed prompt string as its payload; pass the same priority to
     * dismiss it.
     */
    protected void showLoginPrompt(boolean show, int priority) {
        if (show) {
            BaseWindow.showWindow(this, WDIMELoginView.class, priority, "暂未登录，无法查询您的货源消息");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }

    protected void showErrorView(boolean show, int priority) {
        if (show) {
            // Passes this layout as the payload so the error view can call back into the
            // subclass's retry handling.
            BaseWindow.showWindow(this, WDIMErrorView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMErrorView.class, priority);
        }
    }

    /**
     * A null item is the dismiss signal, so callers close the detail window by passing null with
     * the priority they used to open it.
     */
    protected void showMessageDetail(final ListMsgResponse.MsgItem msgItem, int priority) {
        if (msgItem != null) {
            BaseWindow.showWindow(this, WDIMESupplyMessageDetailView.class, priority, msgItem);
        } else {
            BaseWindow.dismissWindow(this, WDIMESupplyMessageDetailView.class, priority);
        }
    }

    protected void showMessageShare(final ListMsgResponse.MsgItem msgItem, int priority) {
        if (msgItem != null) {
            BaseWindow.showWindow(this, WDIMESupplyMessageShareView.class, priority, msgItem);
        } else {
            BaseWindow.dismissWindow(this, WDIMESupplyMessageShareView.class, priority);
        }
    }

    protected void showEmptyView(boolean show, int priority) {
        if (show) {
            // The empty view receives a Pair of drawable resource id and caption text.
            BaseWindow.showWindow(this, WDIMEmptyView.class, priority, new Pair<>(R.drawable.ime_supply_msg_empty, "暂无货源消息"));
        } else {
            BaseWindow.dismissWindow(this, WDIMEmptyView.class, priority);
        }
    }

    /**
     * A null message dismisses the alert, while an empty string still shows one.
     */
    protected void showAlert(String msg, int priority) {
        if (msg != null) {
            BaseWindow.showWindow(this, WDIMEAlertView.class, priority, msg);
        } else {
            BaseWindow.dismissWindow(this, WDIMEAlertView.class, priority);
        }

    }
}
