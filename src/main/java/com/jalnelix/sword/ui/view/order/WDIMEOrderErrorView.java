/*
 * Vertical, centered error panel that inflates its layout and sets a hint with one colored range.
 * setShown switches between visible and invisible, and setOnRetryListener attaches a single
 * listener to both the icon and the hint.
 */
package com.jalnelix.sword.ui.view.order;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;

public class WDIMEOrderErrorView extends LinearLayout {
    public WDIMEOrderErrorView(Context context) {
        super(context);
        initView();
    }

    public WDIMEOrderErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WDIMEOrderErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.view_order_error, this);
        SpannableStringBuilder str = new SpannableStringBuilder("系统开小差，请刷新重试");
        // Colors the characters at indices 7 and 8 of the 11-character hint, end exclusive;
        // changing the text means updating these indices.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#3B0000")), 7, 9, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView)findViewById(R.id.view_order_error_hint);
        textView.setText(str);
    }

    public void setShown(boolean shown) {
        // INVISIBLE rather than GONE, so the panel keeps its space in the layout when hidden.
        int visible = shown ? VISIBLE : INVISIBLE;
        if (getVisibility() != visible) {
            setVisibility(visible);
        }
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        // The same listener on both views, so tapping either one triggers a retry.
        findViewById(R.id.view_order_error_icon).setOnClickListener(listener);
        findViewById(R.id.view_order_error_hint).setOnClickListener(listener);
    }
}
