/*
 * Base window for the order search screen, whose state is a Pair of a flag and a string, and which
 * serves as the retry listener for its own error window. Each of its three helpers shows or
 * dismisses one window class through BaseWindow at a priority the caller gives, so a subclass
 * toggles a window with a single call.
 */
package com.jalnelix.sword.keyboard.business.order.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.business.order.WDIMEOrderDetailView;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

public abstract class OrderSearchLayout extends WDIMEWindow<Pair<Boolean, String>> implements WDIMErrorView.RetryListener {


    public OrderSearchLayout(Context context) {
        super(context);
        // A clickable view consumes touches, so taps on this window do not fall through to the
        // views beneath it.
        setClickable(true);
    }

    public OrderSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public OrderSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    protected void showEmpty(String keyword, int priority) {
        // A null keyword dismisses the empty window. Any non-null keyword, even an empty one,
        // shows it with the keyword embedded in the message.
        if (keyword != null) {
            BaseWindow.showWindow(this, WDIMEmptyView.class, priority, new Pair<Integer, String>(R.drawable.ime_order_empty, "暂无“" + keyword + "”搜索结果"));
        } else {
            BaseWindow.dismissWindow(this, WDIMEmptyView.class, priority);
        }
    }

    protected void showError(boolean showError, int priority) {
        if (showError) {
            // Passing this as the payload makes the error view's retry call back into this
            // window's onRetry.
            BaseWindow.showWindow(this, WDIMErrorView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMErrorView.class, priority);
        }
    }

    /**
     * orderPair is an order id and status pair. Null closes the detail window at the given
     * priority.
     */
    protected void showDetail(String[] orderPair, int priority) {

        if (orderPair != null) {
            BaseWindow.showWindow(this, WDIMEOrderDetailView.class, priority, orderPair);
        } else {
            BaseWindow.dismissWindow(this, WDIMEOrderDetailView.class, priority);
        }
    }
}
