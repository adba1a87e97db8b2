/*
 * Base layout for the shop category panel that shows or dismisses the login and guide windows
 * through BaseWindow, and decides whether the one-time category guide may appear.
 */
package com.jalnelix.sword.keyboard.business.category;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.Gravity;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.util.GuidePreferences;
import com.jalnelix.sword.keyboard.view.WDIMEGuideView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

public class CategoryLayout extends WDIMELayout {
    public CategoryLayout(Context context) {
        super(context);
    }

    protected void updateLoginView(boolean shouldShow, int priority) {
        if (shouldShow) {
            // Shows WDIMELoginView at the given priority with a not-logged-in message; the dismiss
            // branch uses the same priority.
            BaseWindow.showWindow(this, WDIMELoginView.class, priority, "暂未登录，无法查询您的店铺类目");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }

    public boolean canShowGuide() {
        // Consumes the flag: the first call that finds it set marks it shown and returns true, so
        // every later call returns false.
        if (GuidePreferences.shouldShowShopCategoryGuide(getContext())) {
            GuidePreferences.markShopCategoryGuideShown(getContext());
            return true;
        }
        return false;
    }

    protected void updateGuideView(boolean show, int priority) {
        if (show) {
            // The guide argument is a pair holding a flag and the guide drawable, paired with
            // top-right gravity.
            BaseWindow.showWindow(this, WDIMEGuideView.class,
                    priority, new Pair<>(new Pair<>(true, R.drawable.userguide_shop_category),
                            Gravity.TOP | Gravity.RIGHT));
        } else {
            BaseWindow.dismissWindow(this, WDIMEGuideView.class, priority);
        }
    }
}
