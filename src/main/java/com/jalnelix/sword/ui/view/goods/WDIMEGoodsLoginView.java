/*
 * A login prompt that covers the panel and uses the goods list's background color. Its button
 * opens the login screen through LoginManager and logs an analytics event. While visible it
 * consumes every touch that reaches it, so taps do not fall through to the views beneath;
 * setLoginVisible switches it between VISIBLE and INVISIBLE.
 */
package com.jalnelix.sword.ui.view.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.util.Analytics;

public class WDIMEGoodsLoginView extends LinearLayout {
    public WDIMEGoodsLoginView(Context context) {
        super(context);
        initViews();
    }

    public WDIMEGoodsLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WDIMEGoodsLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(WDIMEGoodsView.backgroundColor);
        inflate(getContext(), R.layout.view_goods_login, this);
        findViewById(R.id.view_goods_login_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().showLogin(getContext());
                Analytics.trackEvent("jump_login");
            }
        });
    }

    public void setLoginVisible(boolean visible) {
        int mode = visible ? VISIBLE : INVISIBLE;
        if (getVisibility() != mode) {
            setVisibility(mode);
        }
    }

    /**
     * Returning true claims every touch event, including taps on empty areas of the panel; an
     * INVISIBLE view receives no touches, so this applies only while the prompt is shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
