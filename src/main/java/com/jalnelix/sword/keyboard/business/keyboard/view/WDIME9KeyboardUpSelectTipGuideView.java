/*
 * Shows a guide layout and loops a finger image rising up the window while a point image fades in,
 * until the window is hidden. onInit must run before onShow, because it inflates the layout and
 * looks up the point and finger views that the update listener uses. onShow replaces any running
 * animator with a new 1.5 second repeating one, and onHidden cancels it and clears the field. The
 * alpha updater handed to the base window is separate from this loop.
 */
package com.jalnelix.sword.keyboard.business.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIME9KeyboardUpSelectTipGuideView extends WDIMEWindow<Integer> {

    public WDIME9KeyboardUpSelectTipGuideView(Context context) {
        super(context);
    }

    private View pointView;
    private View fingerView;

    private View arrowView;

    private ValueAnimator valueAnimator;

    @Override
    protected void onInit() {
        init();
        // The updater steps by 1/180 and applies each value as the view's alpha, so a 0-to-1 range
        // takes 180 steps.
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float v, float v1) {
                return 1f / 180f;
            }

            @Override
            public void applyValue(View view, float v) {
                view.setAlpha(v);
            }
        });
    }

    private void init() {
        inflate(getContext(), R.layout.view_9_keyboard_touch_guide, this);
        // Being clickable lets this view consume the touches it receives instead of passing them
        // through.
        setClickable(true);
        findViewById(R.id.view_keyboard_tip_guide_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(true);
            }
        });

        pointView = findViewById(R.id.view_sample_point);
        fingerView = findViewById(R.id.view_sample_finger);
        arrowView = findViewById(R.id.view_sample_arrow);
    }

    @Override
    protected void onShow(Integer o) {
        // Cancelling first keeps two infinite loops from moving the same views at once.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(0, 1.f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int containerHeight;
            int startY;
            int endY;
            int distance;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Both ends scale with the current height on each frame. For example, height 600
                // gives startY 251, endY 111 and distance 140, so value 0.5 puts the finger at y
                // 181.
                containerHeight = getHeight();
                startY = (int) (containerHeight * 0.4193);
                endY = (int) (containerHeight * 0.1861);
                distance = Math.abs(startY - endY);

                Object object = animation.getAnimatedValue();
                if (object instanceof Float) {
                    // The point's alpha follows the same 0-to-1 value, so it is fully visible when
                    // the finger reaches the top and drops back to 0 on each restart.
                    pointView.setAlpha((float) object);
                    fingerView.setY(startY - (float) object * distance);
                }
            }
        });
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The loop is infinite; the reference is kept so onHidden can cancel it.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.start();
    }

    @Override
    protected void onHidden() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }
}
