/*
 * A centered vertical error panel inflated from a layout, with a hint whose text is partly
 * recolored. The owner shows or hides it with setErrorVisible and attaches one click listener to
 * both the icon and the hint, so either of them retries.
 */
package com.jalnelix.sword.ui.view.goods;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;

/*
    网络错误页面
 */
public class WDIMEGoodsErrorView extends LinearLayout {
    public WDIMEGoodsErrorView(Context context) {
        super(context);
        initViews();
    }

    public WDIMEGoodsErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WDIMEGoodsErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.view_goods_error, this);
        SpannableStringBuilder ssb = new SpannableStringBuilder("系统开小差，请刷新重试");
        // The span covers indices 7 up to but not including 9, the two characters 刷新 in the hint;
        // flag 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3B0000")), 7, 9, 33);
        ((TextView) findViewById(R.id.view_goods_error_hint)).setText(ssb);
    }

    /**
     * INVISIBLE is used rather than GONE, so the panel keeps its layout space while hidden;
     * visibility is set only when it differs.
     */
    public void setErrorVisible(boolean visible) {
        int mode = visible ? VISIBLE : INVISIBLE;
        if (getVisibility() != mode) {
            setVisibility(mode);
        }
    }

    /**
     * The icon and the hint share the same listener, so a tap on either one triggers the same
     * retry.
     */
    public void setOnRetryListener(OnClickListener onRetryListener) {
        findViewById(R.id.view_goods_error_icon).setOnClickListener(onRetryListener);
        findViewById(R.id.view_goods_error_hint).setOnClickListener(onRetryListener);
    }
}
