/*
 * Shows a guide layout and loops a finger image sliding leftward across part of its width until
 * the window is hidden. onInit inflates the layout, makes the close control call dismiss(true) and
 * gives the base window an alpha updater. onShow then starts a one second repeating animator, and
 * onHidden cancels it. The valueAnimator field links show and hide, so each new show first stops
 * the previous loop.
 */
package com.jalnelix.sword.keyboard.business.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEFullKeyboardDelTipGuideView extends WDIMEWindow<Integer> {

    public WDIMEFullKeyboardDelTipGuideView(Context context) {
        super(context);
    }

    private View fingerView;
    private View arrowView;
    private ValueAnimator valueAnimator;

    @Override
    protected void onInit() {
        init();
        // The updater advances by 1/180 per step and sets the view's alpha to the value, giving
        // 180 steps from 0 to 1.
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
        inflate(getContext(), R.layout.view_full_keyboard_del_guide, this);
        // Clickable, so the guide consumes the touches it receives.
        setClickable(true);
        findViewById(R.id.view_keyboard_tip_guide_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(true);
            }
        });

        fingerView = findViewById(R.id.view_sample_finger);
        arrowView = findViewById(R.id.view_sample_arrow);
    }

    @Override
    protected void onShow(Integer o) {
        // The previous animator repeats without end, so it must be cancelled before a new one
        // takes over the finger.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(0, 1.f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int containerWidth;
            int startX;
            int endX;
            int distance;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Positions scale with the current width on every frame. For example, width 500
                // gives startX 413, endX 350 and distance 63, so value 1 puts the finger at x 350.
                containerWidth = getWidth();
                startX = (int) (containerWidth * 0.8264);
                endX = (int) (containerWidth * 0.7);
                distance = Math.abs(startX - endX);

                Object object = animation.getAnimatedValue();
                if (object instanceof Float) {
                    fingerView.setX(startX - (float) object * distance);
                }
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // With RESTART, each one second cycle jumps back to value 0, returning the finger to
        // startX.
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
