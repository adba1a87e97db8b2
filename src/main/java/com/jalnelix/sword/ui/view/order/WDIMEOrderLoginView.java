/*
 * Login prompt painted with the order view's background color. Its button starts login through
 * LoginManager and records a "jump_login" analytics event. setShown switches between visible and
 * invisible, and onTouchEvent consumes every touch that reaches it.
 */
package com.jalnelix.sword.ui.view.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.util.Analytics;

public class WDIMEOrderLoginView extends LinearLayout {
    public WDIMEOrderLoginView(Context context) {
        super(context);
        initView();
    }

    public WDIMEOrderLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WDIMEOrderLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Shares the order view's background so the prompt covers what lies beneath it.
        setBackgroundColor(WDIMEOrderView.BACKGROUND_COLOR);
        inflate(getContext(), R.layout.view_order_login, this);
        findViewById(R.id.view_order_login_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().startLogin(getContext());
                // The event is logged after startLogin returns.
                Analytics.onEvent("jump_login");
            }
        });
    }

    public void setShown(boolean shown) {
        int visible = shown ? VISIBLE : INVISIBLE;
        // Visibility is changed only when it differs; INVISIBLE keeps the layout space.
        if (getVisibility() != visible) {
            setVisibility(visible);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event means touches that reach this view go no further to views
        // behind it.
        return true;
    }
}
