/*
 * Error overlay for the album panel that shows a hint with one colored span and calls a
 * RetryListener when either the icon or the hint is tapped. The listener arrives with onShow and
 * is dropped in onHidden, so taps before the first show or after hiding do nothing.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

public class WDIMEAlbumErrorView extends WDIMEWindow<WDIMEAlbumErrorView.RetryListener> {

    private RetryListener listener;

    public WDIMEAlbumErrorView(Context context)
    {
        super(context);
    }

    public WDIMEAlbumErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WDIMEAlbumErrorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_error, this);
        setBackgroundColor(0xFFFFFFFF);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("系统开小差，请刷新重试");
        // Colors only the characters at indices 7 and 8 of the hint. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps the color from spreading to text inserted at either edge.
        spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3B0000")), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.view_error_hint)).setText(spanBuilder);
        // Icon and hint run the same retry, so either one serves as the tap target.
        findViewById(R.id.view_error_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This null check covers taps that come before onShow or after onHidden.
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });

        findViewById(R.id.view_error_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });

    }

    @Override
    protected void onShow(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onHidden() {
        listener = null;
    }

    public static interface RetryListener {
        public void onRetry();
    }
}
