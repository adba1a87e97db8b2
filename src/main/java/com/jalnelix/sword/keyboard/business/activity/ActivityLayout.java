/*
 * Base layout for the coupon screens. Each setter shows or dismisses one BaseWindow overlay class
 * at a given priority. The argument works as both the switch and the payload: a null, false or
 * empty value dismisses that class at the same priority. A caller must pass the priority it used
 * to show a window in order to close it.
 */
package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

public abstract class ActivityLayout extends WDIMELayout implements WDIMErrorView.RetryListener {

    public ActivityLayout(Context context) {
        super(context);
    }

    // login

    protected void setLoginShown(boolean shown, int priority) {

        if (shown) {
            BaseWindow.showWindow(this, WDIMELoginView.class, priority, "暂未登录，无法查询您的优惠券信息");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }

    protected void setErrorShown(String content, int priority) {
        if (content != null) {
            // The pair carries this layout, which implements WDIMErrorView.RetryListener, together
            // with the message for the error view.
            BaseWindow.showWindow(this, WDIMEActivityErrorView.class, priority, new Pair<String, ActivityLayout>(content, this));
        } else {
            BaseWindow.dismissWindow(this, WDIMEActivityErrorView.class, priority);
        }
    }

    // empty
    protected void setEmptyShown(boolean shown, int priority) {

        if (shown) {
            // The payload pairs the empty-state drawable with its caption.
            BaseWindow.showWindow(this, WDIMEmptyView.class, priority, new Pair<Integer, String>(R.drawable.ime_coupon_empty, "暂无优惠券"));
        } else {
            BaseWindow.dismissWindow(this, WDIMEmptyView.class, priority);
        }
    }

    //设置界面
    protected void setSettingShown(Pair<String,String> hintAndLink ,int priority) {
        if (hintAndLink != null) {
            BaseWindow.showWindow(this, WDIMEActivitySetting.class, priority, hintAndLink);
        }else {
            BaseWindow.dismissWindow(this, WDIMEActivitySetting.class, priority);
        }
    }

    //是否跳转页面
    protected void setOpenShown(String address, int priority) {
        // An empty address dismisses, just as null does.
        if (!TextUtils.isEmpty(address)) {
            BaseWindow.showWindow(this, WDIMEActivityOpen.class, priority, address);
        } else {
            BaseWindow.dismissWindow(this, WDIMEActivityOpen.class, priority);
        }
    }

    // share

    protected void setShareShown(Pair<Integer, ShareAction.Builder> typeAndBuilder, int priority) {

        if (typeAndBuilder != null) {
            BaseWindow.showWindow(this, WDIMEActivityShareView.class, priority, typeAndBuilder);
        } else {
            BaseWindow.dismissWindow(this, WDIMEActivityShareView.class, priority);
        }
    }

}
