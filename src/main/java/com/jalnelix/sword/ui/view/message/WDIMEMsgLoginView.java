/*
 * Shows a centred login prompt on its own background. Its button opens the login flow and records
 * an analytics event. setLoginVisible toggles it, and it consumes every touch that reaches it.
 */
package com.jalnelix.sword.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.util.Analytics;

public class WDIMEMsgLoginView extends LinearLayout {
    public WDIMEMsgLoginView(Context context) {
        super(context);
        initView();
    }

    public WDIMEMsgLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WDIMEMsgLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#FCFCFD"));
        inflate(getContext(), R.layout.view_fx_msg_login, this);
        findViewById(R.id.view_msg_login_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调起登录界面
                LoginManager.getInstance().startLogin(getContext());
                // The event is logged right after the login screen is requested.
                Analytics.onEvent("jump_login");
            }
        });
    }

    public void setLoginVisible(boolean visible) {
        // INVISIBLE keeps the layout space while the prompt is hidden.
        int visiable = visible ? VISIBLE : INVISIBLE;
        if(getVisibility() != visiable)
            setVisibility(visiable);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning true consumes every touch, so views beneath the prompt receive none.
		return true;
	}
}
