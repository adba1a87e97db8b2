/*
 * Tells the user they are not signed in and offers a button that starts the keyboard login through
 * WDIMELoginManager. onInit inflates the layout and wires the button, and onShow sets the hint
 * text, falling back to a default message.
 */
package com.jalnelix.sword.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

public class WDIMELoginView extends WDIMEWindow<String> {
    private TextView hintText;

    public WDIMELoginView(Context context) {
        super(context);
    }

    public WDIMELoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMELoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        // A clickable root consumes touches on the panel rather than letting them reach views
        // beneath it.
        setClickable(true);
        inflate(getContext(), R.layout.view_login, this);
        hintText = (TextView) findViewById(R.id.view_login_hint);
        View button = findViewById(R.id.view_login_btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMELoginManager.loginForKeyboard(getContext());
            }
        });
    }

    @Override
    protected void onShow(String text) {
        // Null and empty strings both get the default hint, so callers can pass null to show the
        // standard message.
        if (text == null || text.equals("")) {
            text = "暂未登录，无法查询您的相关信息";
        }
        hintText.setText(text);
    }

    @Override
    protected void onHidden() {

    }
}
