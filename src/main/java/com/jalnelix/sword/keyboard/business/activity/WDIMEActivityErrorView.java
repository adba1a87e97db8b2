/*
 * Error window with a hint and an icon, both of which call the retry callback when tapped. onShow
 * takes a message and a callback. A non-empty message replaces the hint and leaves no callback, so
 * taps do nothing. An empty one restores the default hint with its highlighted word and arms the
 * given callback. onHidden drops the callback, and a fade where progress sets alpha is handed to
 * setAnimation.
 */
package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * packaged com.jalnelix.sword.keyboard.business.activity
 *
 * 营销工具 - 异常情况
 */
public class WDIMEActivityErrorView extends WDIMEWindow<Pair<String, WDIMErrorView.RetryListener>> {

    private TextView hintView;
    /**
     * Null unless the last onShow had an empty message; both tap handlers skip the retry while it
     * is null.
     */
    private WDIMErrorView.RetryListener callback;

    public WDIMEActivityErrorView(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_error, this);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("系统开小差，请刷新重试");
        // Colors characters 7 and 8, the word 刷新, since the span end index is exclusive.
        spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3B0000")), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        hintView = (TextView) findViewById(R.id.view_error_hint);
        hintView.setText(spannableBuilder);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });
        View icon = findViewById(R.id.view_error_icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });

        // Fade animation where progress maps directly to alpha, 0.016666668 per millisecond or about
        // 60 ms.
        this.setAnimation(new ProgressTracker.ProgressUpdater() {

            @Override
            public float computeStep(float startValue, float targetValue) {
                return 0.016666668f;
            }

            @Override
            public void applyValue(View view, float progress) {
                view.setAlpha(progress);
            }
        });
    }

    @Override
    protected void onHidden() {
        callback = null;
    }

    @Override
    protected void onShow(Pair<String, WDIMErrorView.RetryListener> item) {
        // A null item changes nothing, keeping the previous text and callback.
        if (item != null) {
            if (!TextUtils.isEmpty(item.first)) {
                hintView.setText(item.first);
                // A custom message offers no retry.
                callback = null;
            } else {
                // The default text is rebuilt because an earlier custom message may have replaced
                // the one set in onInit.
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("系统开小差，请刷新重试");
                spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3B0000")), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintView.setText(spannableBuilder);
                callback = item.second;
            }
        }
    }
}
