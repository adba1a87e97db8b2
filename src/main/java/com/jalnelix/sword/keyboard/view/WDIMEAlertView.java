/*
 * Shows a text message in a panel inflated from a layout and slides it into place by scrolling the
 * view's content as the window's animation value changes. onInit inflates the layout, keeps the
 * text view and installs the animation; onShow then supplies the message string.
 */
package com.jalnelix.sword.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEAlertView extends WDIMEWindow<String> {
    private TextView messageView;

    public WDIMEAlertView(Context context) {
        super(context);
    }

    public WDIMEAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_alert, this);
        // A clickable root consumes touches on the panel, so they do not fall through to views
        // beneath it.
        setClickable(true);
        messageView = (TextView) findViewById(R.id.view_alert_toast);
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float currentValue, float targetValue) {
                // The step is fixed and ignores the current and target values; at 0.004 per step,
                // a change of 1 takes 250 steps.
                return 0.004F;
            }

            @Override
            public void applyValue(View view, float currentValue) {
                // Cosine easing over the view height: at value 0, cos(π) = -1 gives -0.5 + 0.5 - 1
                // = -1, a scroll of minus the full height; at 0.5 it gives -0.5 height; at 1,
                // cos(2π) = 1 gives 0, with the content in its resting place.
                view.scrollTo(0, (int) (((float) (Math.cos(Math.PI * (currentValue + 1)) / 2.0) + 0.5F - 1) * view.getHeight()));
            }
        });
    }

    @Override
    protected void onShow(String text) {
        messageView.setText(text);
    }

    @Override
    protected void onHidden() {

    }
}
