/*
 * Abstract base for goods keyboard layouts that turns overlay windows on and off through
 * BaseWindow. Each show method either shows a window class at the caller's level with a payload,
 * or dismisses that same class at that level. The argument decides which: a boolean for the error,
 * login and guide windows, a nullable Integer for the empty and share-guide windows, and a
 * nullable item for the detail window. Subclasses must supply the RetryListener callback, because
 * the error window receives this layout as its payload.
 */
package com.jalnelix.sword.keyboard.business.goods;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.Gravity;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.keyboard.util.GuidePreferences;
import com.jalnelix.sword.keyboard.view.WDIMEGuideView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

public abstract class GoodsLayout extends WDIMELayout implements WDIMErrorView.RetryListener
{
    public GoodsLayout(Context context)
    {
        super(context);
    }

    protected void showErrorView(boolean show, int level)
    {
        if (show)
        {
            BaseWindow.showWindow(this, WDIMErrorView.class, level, this);
        }
        else
        {
            BaseWindow.dismissWindow(this, WDIMErrorView.class, level);
        }
    }

    /**
     * A non-null value both shows the empty window and becomes its state; WDIMEGoodsEmptyView
     * picks its panel from 1 or 2, so other values show it without changing the panels.
     */
    protected void showEmptyView(Integer data, int level)
    {
        if (data != null)
        {
            BaseWindow.showWindow(this, WDIMEGoodsEmptyView.class, level, data);
        }
        else
        {
            BaseWindow.dismissWindow(this, WDIMEGoodsEmptyView.class, level);
        }
    }

    protected void showLoginView(boolean show, int level)
    {
        if (show)
        {
            BaseWindow.showWindow(this, WDIMELoginView.class, level,
                    "\u6682\u672a\u767b\u5f55\uff0c\u65e0\u6cd5\u67e5\u8be2\u60a8\u7684\u5546\u54c1\u4fe1\u606f");
        }
        else
        {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, level);
        }
    }

    /**
     * The item passed here is the payload that WDIMEGoodsDetailView.onShow receives; null
     * dismisses the detail window instead.
     */
    protected void showDetailView(SearchItemResponse.SearchItem item, int level)
    {
        if (item != null)
        {
            BaseWindow.showWindow(this, WDIMEGoodsDetailView.class, level, item);
        }
        else
        {
            BaseWindow.dismissWindow(this, WDIMEGoodsDetailView.class, level);
        }
    }

    protected void showShareGuide(Integer data, int level)
    {
        if (data != null)
        {
            BaseWindow.showWindow(this, WDIMEGoodsShareGuideView.class, level, data);
        }
        else
        {
            BaseWindow.dismissWindow(this, WDIMEGoodsShareGuideView.class, level);
        }
    }

    /**
     * Has a side effect: when GuidePreferences says the goods guide is due, it is marked shown
     * before true is returned. A second call therefore returns false until the stored flag
     * changes.
     */
    protected boolean canShowGoodsGuide()
    {
        if (GuidePreferences.shouldShowGoodsGuide(getContext()))
        {
            GuidePreferences.markGoodsGuideShown(getContext());
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * This method and showSearchGuide both use WDIMEGuideView at the given level. They differ only
     * in the drawable and in the second slot of the payload, which is null here and top-right
     * gravity for the search guide.
     */
    protected void showGuideMask(boolean show, int level)
    {
        if (show)
        {
            BaseWindow.showWindow(this, WDIMEGuideView.class, level, new Pair<>(new Pair<>(true, R.drawable.userguide_goods_mask), null));
        }
        else
        {
            BaseWindow.dismissWindow(this, WDIMEGuideView.class, level);
        }
    }

    protected void showSearchGuide(boolean show, int level)
    {
        if (show)
        {
            BaseWindow.showWindow(this, WDIMEGuideView.class, level, new Pair<>(new Pair<>(true, R.drawable.userguide_goods_search), Gravity.TOP | Gravity.RIGHT));
        }
        else
        {
            BaseWindow.dismissWindow(this, WDIMEGuideView.class, level);
        }
    }
}
