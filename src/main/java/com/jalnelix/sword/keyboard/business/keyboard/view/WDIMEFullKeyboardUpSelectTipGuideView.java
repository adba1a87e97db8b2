/*
 * Shows a guide layout and loops a finger image moving upward while a point image fades in, until
 * the window is hidden. onInit has to run first, because it inflates the layout and fetches the
 * point and finger views that the update listener writes to. onShow cancels any earlier loop and
 * starts a 1.5 second repeating one, and onHidden cancels it and clears the field. The base window
 * also receives an alpha updater from onInit.
 */
package com.jalnelix.sword.keyboard.business.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEFullKeyboardUpSelectTipGuideView extends WDIMEWindow<Integer> {

    public WDIMEFullKeyboardUpSelectTipGuideView(Context context) {
        super(context);
    }

    private View pointView;
    private View fingerView;

    private View arrowView;

    private ValueAnimator valueAnimator;

    @Override
    protected void onInit() {
        init();
        // Steps of 1/180 are applied as alpha, so a 0-to-1 range takes 180 steps.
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
        inflate(getContext(), R.layout.view_full_keyboard_touch_guide, this);
        // A clickable view consumes the touches it receives, so they do not pass through the
        // guide.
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
        // Two infinite animators would otherwise fight over the same finger and point views.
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
                // Positions follow the current height each frame. For example, height 1000 gives
                // startY 419, endY 186 and distance 233, so value 0.5 puts the finger at y 302.5.
                containerHeight = getHeight();
                startY = (int) (containerHeight * 0.4193);
                endY = (int) (containerHeight * 0.1861);
                distance = Math.abs(startY - endY);

                Object object = animation.getAnimatedValue();
                if (object instanceof Float) {
                    // The point becomes fully opaque as the finger reaches endY, then resets to
                    // transparent when the cycle restarts.
                    pointView.setAlpha((float) object);
                    fingerView.setY(startY - (float) object * distance);
                }
            }
        });
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The animator is kept so it is cancelled when hidden or shown again.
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
