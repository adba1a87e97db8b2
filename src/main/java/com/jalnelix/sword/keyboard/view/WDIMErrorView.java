/*
 * Shows a retry prompt after a failure and forwards taps on its icon or hint text to a
 * RetryListener. The listener arrives as onShow's argument and is held only until onHidden clears
 * it; taps with no listener do nothing. onInit inflates the layout, colors part of the hint, wires
 * both click targets and installs a 1/60-per-step alpha fade.
 */
package com.jalnelix.sword.keyboard.view;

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
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMErrorView extends WDIMEWindow<WDIMErrorView.RetryListener> {
    /**
     * This field is set by onShow and reset to null by onHidden, and it is read on every tap.
     */
    private RetryListener retryListener;

    public WDIMErrorView(Context context) {
        super(context);
    }

    public WDIMErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_error, this);
        String errorText = "系统开小差，请刷新重试";
        SpannableStringBuilder builder = new SpannableStringBuilder(errorText);
        // The span runs from 7 to 9, exclusive at both ends, so it colors only the characters at
        // indices 7 and 8, "刷新". Editing errorText requires moving these offsets.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3B0000")), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.view_error_hint)).setText(builder);
        // The icon and the hint act as one retry target, each checking for a listener before
        // calling it.
        findViewById(R.id.view_error_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        findViewById(R.id.view_error_hint).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float currentValue, float targetValue) {
                return 0.1F / 6;
            }

            @Override
            public void applyValue(View view, float currentValue) {
                view.setAlpha(currentValue);
            }
        });
    }

    @Override
    protected void onShow(RetryListener listener) {
        retryListener = listener;
    }

    @Override
    protected void onHidden() {
        // Dropping the listener means taps on a hidden view cannot start a retry for a caller that
        // has moved on.
        retryListener = null;
    }

    public interface RetryListener {
        void onRetry();
    }
}
