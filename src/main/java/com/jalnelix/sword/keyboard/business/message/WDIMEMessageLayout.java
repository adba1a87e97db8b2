/*
 * A base layout for the message page that shows or dismisses three overlay windows through
 * BaseWindow: a not-logged-in tip, an error view and an empty view. The caller's showOrder is
 * passed through to BaseWindow for each overlay. A null or empty error message hides the error
 * view. It also clears touchConsumed at the start of each touch gesture.
 */
package com.jalnelix.sword.keyboard.business.message;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.business.address.WDIMEAddressErrorView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

/**
 * 消息页面的基类
 */
public abstract class WDIMEMessageLayout extends WDIMELayout {

    private boolean touchConsumed;

    public WDIMEMessageLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Cleared on the first event of each gesture, before dispatch goes on, so each gesture
        // starts unconsumed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchConsumed = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 显示Login的提示
     */
    protected void showLoginTip(boolean show , int showOrder) {
        if (show) {
            // The same showOrder must be passed when dismissing, since dismissWindow is given the
            // class and the order again.
            BaseWindow.showWindow(this,WDIMELoginView.class,showOrder,"暂未登录，无法显示消息内容");
        } else {
            BaseWindow.dismissWindow(this,WDIMELoginView.class,showOrder);
        }
    }

    /**
     * 显示错误提示
     * @param errMsg 错误信息提示
     */
    protected void showErrorView(String errMsg , int showOrder) {
        // Callers hide the error view by passing null, as the subclass's refresh and timed hide
        // do.
        if(!TextUtils.isEmpty(errMsg)) {
            BaseWindow.showWindow(this,WDIMEAddressErrorView.class,showOrder,errMsg);
        }else{
            BaseWindow.dismissWindow(this,WDIMEAddressErrorView.class,showOrder);
        }

    }

    /**
     * 显示空View
     */
    protected void showEmptyView(boolean show , int showOrder) {
        if (show) {
            // The pair carries the drawable id and the text for the empty window.
            BaseWindow.showWindow(this,WDIMEmptyView.class,showOrder,
                              new Pair<>(R.drawable.ime_news_no_message , "暂无待查看消息"));
        } else {
            BaseWindow.dismissWindow(this,WDIMEmptyView.class,showOrder);
        }
    }
}
