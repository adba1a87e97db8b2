/*
 * Full-size screen with a fixed light background and a login button. The button starts login
 * through LoginManager with this view's context and records a "jump_login" tracking event. The
 * view consumes every touch, so the views beneath it do not receive input while it is showing.
 */
package com.jalnelix.sword.ui.view.address;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.util.TrackUtil;

/**
 * 地址登录视图
 */
public class WDIMEAddressLoginView extends LinearLayout {

    public WDIMEAddressLoginView(Context context) {
        this(context, null);
    }

    public WDIMEAddressLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEAddressLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#FCFCFD"));
        inflate(getContext(), R.layout.view_address_login, this);
        findViewById(R.id.btn_address_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().login(getContext());
                TrackUtil.track("jump_login");
            }
        });
    }

    /**
     * Hides with INVISIBLE; WDIMEAddressView calls this from onStateChanged to show the screen
     * only when the state is empty.
     */
    public void setContentVisible(boolean visible) {
        int expectVisibility = visible ? VISIBLE : INVISIBLE;
        if (getVisibility() != expectVisibility) {
            setVisibility(expectVisibility);
        }
    }


    /**
     * Returning true marks every touch as handled, so touches do not pass to the views underneath
     * while this view is on screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
