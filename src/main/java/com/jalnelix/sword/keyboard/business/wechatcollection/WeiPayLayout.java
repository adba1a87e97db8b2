/*
 * Base layout for the WeChat collection screens. It fixes the height ratio and offers four
 * helpers, each showing or dismissing one window class through BaseWindow at a level the caller
 * chooses. The text or info object is passed to that window as its payload.
 */
package com.jalnelix.sword.keyboard.business.wechatcollection;

import android.content.Context;

import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

public class WeiPayLayout extends WDIMELayout {

    public WeiPayLayout(Context context) {
        super(context);
    }

    @Override
    protected float getHeightRatio() {
        // Returned to the base layout as this screen's height ratio.
        return 1.34f;
    }

    protected void toggleLoginView(boolean show, int level) {
        if (show) {
            // The login prompt text is fixed here, and callers choose only the level.
            BaseWindow.showWindow(this, WDIMELoginView.class, level, "暂未登录，无法使用微信收款");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, level);
        }
    }

    /**
     * The alert window shows whatever text the caller passes in.
     */
    protected void toggleAlertView(boolean show, String text, int level) {
        if (show) {
            BaseWindow.showWindow(this, WDIMEWeiPayAlertView.class, level, text);
        } else {
            BaseWindow.dismissWindow(this, WDIMEWeiPayAlertView.class, level);
        }
    }

    /**
     * The certification window receives the caller's message, which can be a server status
     * message.
     */
    protected void toggleCertificationView(boolean show, String message, int level) {
        if (show) {
            BaseWindow.showWindow(this, WDIMEWeiPayCertificationView.class, level, message);
        } else {
            BaseWindow.dismissWindow(this, WDIMEWeiPayCertificationView.class, level);
        }
    }

    protected void toggleSendView(boolean show, WeiPayInfo shareInfo, int level) {
        if (show) {
            // The info object is passed to the window, which receives it through onShow. A
            // null value closes that window.
            BaseWindow.showWindow(this, WDIMEWeiPaySendView.class, level, shareInfo);
        } else {
            BaseWindow.dismissWindow(this, WDIMEWeiPaySendView.class, level);
        }
    }
}
