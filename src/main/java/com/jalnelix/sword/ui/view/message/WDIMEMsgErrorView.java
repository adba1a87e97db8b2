/*
 * Shows a centred error layout whose hint has two tinted characters, and lets a caller toggle it
 * and attach a retry handler. Each constructor runs the same setup, which inflates the layout
 * before it looks up the hint.
 */
package com.jalnelix.sword.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;

public class WDIMEMsgErrorView extends LinearLayout {

    public WDIMEMsgErrorView(Context context) {
        super(context);
        initView();
    }

    public WDIMEMsgErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WDIMEMsgErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.view_order_error, this);

        SpannableStringBuilder ssb = new SpannableStringBuilder("系统开小差，请刷新重试");
        // Colours the characters at offsets 7 and 8 of the hint; an exclusive span does not grow
        // when text is inserted at its edges.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3B0000")), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView)findViewById(R.id.view_order_error_hint);
        textView.setText(ssb);
    }


    /**
     * 设置是否展示错误
     */
    public void setErrorVisible(boolean visible) {
        // Hidden means INVISIBLE, so the view keeps its layout space.
        int visiable = visible ? VISIBLE : INVISIBLE;
        if(getVisibility() != visiable)
            setVisibility(visiable);
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        // The icon and the hint share one listener; a later call replaces it on both.
        findViewById(R.id.view_order_error_icon).setOnClickListener(listener);
        findViewById(R.id.view_order_error_hint).setOnClickListener(listener);
    }

}
