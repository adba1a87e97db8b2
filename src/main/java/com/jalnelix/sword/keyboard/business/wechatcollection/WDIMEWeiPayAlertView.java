/*
 * A message window with a close button. onShow places any non-empty text in the message view and
 * otherwise keeps what it already shows. Close calls WDIMEWeiPayActivity.closeView with animation,
 * which does nothing unless the view's context is that activity.
 */
package com.jalnelix.sword.keyboard.business.wechatcollection;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

/**
 * 微信收款提示界面.
 */
public class WDIMEWeiPayAlertView extends WDIMEWindow<String> {
    /**
     * Set in onInit; onShow relies on it existing.
     */
    private TextView messageView;

    public WDIMEWeiPayAlertView(Context context) {
        super(context);
    }

    public WDIMEWeiPayAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEWeiPayAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        // A clickable root consumes taps, so they do not close the host by reaching the swipe
        // layout's click listener.
        setClickable(true);
        inflate(getContext(), R.layout.view_weipay_alert, this);
        messageView = (TextView) findViewById(R.id.tv_weipay_alert);
        findViewById(R.id.tv_weipay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEWeiPayActivity.closeView(WDIMEWeiPayAlertView.this, true);
            }
        });
    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void onShow(String args) {
        // A null or empty argument leaves the previous text or the layout's default text in place.
        if(!TextUtils.isEmpty(args)){
            messageView.setText(args);
        }
    }
}
