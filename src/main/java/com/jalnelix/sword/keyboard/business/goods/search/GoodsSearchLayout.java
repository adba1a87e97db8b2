/*
 * Base for goods search windows that receive a Pair of a flag and a keyword when shown. It adds
 * helpers that open or close overlay windows (empty result, network error, goods detail) on top of
 * this window at a given priority. Each helper closes its overlay when its argument is null or
 * false.
 */
package com.jalnelix.sword.keyboard.business.goods.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.keyboard.business.goods.WDIMEGoodsDetailView;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

/**
 * As the RetryListener, this class is passed to the error view, so subclasses decide what a retry
 * does.
 */
public abstract class GoodsSearchLayout extends WDIMEWindow<Pair<Boolean, String>> implements WDIMErrorView.RetryListener {

    public GoodsSearchLayout(Context context) {
        super(context);
        // A clickable view consumes the touches it receives, so taps on blank areas stay in this
        // window. All three constructors set this.
        setClickable(true);
    }

    public GoodsSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public GoodsSearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    protected void showEmptyState(String keyword, int priority) {
        if (keyword != null) {
            BaseWindow.showWindow(this, WDIMEmptyView.class, priority,
                    new Pair<Integer, String>(R.drawable.ime_goods_empty_filter, "暂无“" + keyword + "”搜索结果"));
        } else {
            BaseWindow.dismissWindow(this, WDIMEmptyView.class, priority);
        }
    }

    protected void showErrorState(boolean show, int priority) {
        if (show) {
            // Passing this as the data makes the error view call back onRetry on this window.
            BaseWindow.showWindow(this, WDIMErrorView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMErrorView.class, priority);
        }
    }

    protected void showGoodsDetail(SearchItemResponse.SearchItem item, int priority) {
        if (item != null) {
            BaseWindow.showWindow(this, WDIMEGoodsDetailView.class, priority, item);
        } else {
            BaseWindow.dismissWindow(this, WDIMEGoodsDetailView.class, priority);
        }
    }
}
