package com.jalnelix.sword.keyboard.business.usefulword;

import android.content.Context;

import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

public class UsefulWordLayout extends WDIMELayout {

    public UsefulWordLayout(Context context) {
        super(context);
    }

    /**
     * true shows the login window over this layout at the given priority; false dismisses it.
     */
    protected void showLogin(boolean show, int priority) {
        if (show) {
            BaseWindow.showWindow(this, WDIMELoginView.class, priority,
                    "暂未登录，无法查询到您的常用语信息");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }

}
