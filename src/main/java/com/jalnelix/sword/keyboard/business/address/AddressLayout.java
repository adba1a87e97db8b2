/*
 * Debounces clicks and shows or dismisses three overlay windows through BaseWindow: a login
 * prompt, an error message and a guide image. Each helper's dismiss call passes the same window
 * class and priority as its show call.
 */
package com.jalnelix.sword.keyboard.business.address;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.WDIMEAddressGuideView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

public abstract class AddressLayout extends WDIMELayout implements WDIMErrorView.RetryListener {

    /**
     * lastClickTime is the animation clock time of the last accepted click. clickAccepted turns
     * true once a click is accepted and is cleared on each ACTION_DOWN.
     */
    private long lastClickTime;
    private boolean clickAccepted;

    public AddressLayout(Context context) {
        super(context);
    }

    /**
     * Accepts at most one click per touch gesture. For a positive interval, it also requires more
     * than clickInterval ms since the last accepted click. With 500 ms and a last click at 1000, a
     * click at 1500 is rejected and one at 1501 is accepted. An interval of zero or less skips the
     * time check.
     */
    public boolean acceptClick(long clickInterval) {
        if (!clickAccepted) {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            if (clickInterval <= 0 || lastClickTime + clickInterval < currentTime) {
                lastClickTime = currentTime;
                clickAccepted = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new gesture starts here, so it may accept one fresh click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            clickAccepted = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void showLoginPrompt(boolean show, int priority) {
        if (show) {
            BaseWindow.showWindow(this, WDIMELoginView.class, priority, "暂未登录，无法进行地址解析");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }

    protected void showError(String msgInfo, int priority) {
        // A null or empty message dismisses the error window instead of showing it.
        if (!TextUtils.isEmpty(msgInfo)) {
            BaseWindow.showWindow(this, WDIMEAddressErrorView.class, priority, msgInfo);
        } else {
            BaseWindow.dismissWindow(this, WDIMEAddressErrorView.class, priority);
        }
    }

    protected void showGuide(boolean show, int priority) {
        if (show) {
            BaseWindow.showWindow(this, WDIMEAddressGuideView.class, priority, R.drawable.ime_address_guide);
        } else {
            BaseWindow.dismissWindow(this, WDIMEAddressGuideView.class, priority);
        }
    }
}
