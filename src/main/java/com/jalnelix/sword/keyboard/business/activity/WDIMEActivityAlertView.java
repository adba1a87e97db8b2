/*
 * Shows the marketing alert layout as a keyboard window, with onInit inflating it and handing a
 * cosine-eased slide to setAnimation.
 */
package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * packaged com.jalnelix.sword.keyboard.business.activity
 *
 * 营销工具 - 提示语句
 */
public class WDIMEActivityAlertView extends WDIMEWindow<String> {

    public WDIMEActivityAlertView(Context context) {
        super(context);
    }

    public WDIMEActivityAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEActivityAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_activity_alert, this);
        // Clickable so the window takes touches instead of passing them to the views beneath.
        setClickable(true);
        // Slide-in animation advancing progress by 0.004 per millisecond, about 250 ms for a full run.
        setAnimation(new ProgressTracker.ProgressUpdater() {

            @Override
            public float computeStep(float startValue, float targetValue) {
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float progress) {
                // The cosine maps progress to a scroll offset from minus the height to 0. At 0 the
                // content sits a full height below view, at 0.5 half the height, and at 1 it rests
                // in place, moving slowest at both ends.
                view.scrollTo(0, (int) (((float) (Math.cos((progress + 1.0F) * Math.PI) / 2.0) + 0.5F - 1.0F) * view.getHeight()));
            }
        });
    }

    @Override
    protected void onHidden() {
    }

    @Override
    protected void onShow(String message) {
    }
}
