/*
 * Shows a guide layout inside the base window and moves a finger image leftward across part of its
 * width in a loop until the window is hidden. onInit runs first. It inflates the layout, wires the
 * close control to dismiss(true) and gives the base window an alpha updater. onShow then starts a
 * fresh repeating animator, and onHidden cancels it. The single valueAnimator field is the only
 * state shared between show and hide.
 */
package com.jalnelix.sword.keyboard.business.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIME9KeyboardDelTipGuideView extends WDIMEWindow<Integer> {

    public WDIME9KeyboardDelTipGuideView(Context context) {
        super(context);
    }

    private View fingerView;
    private View arrowView;
    private ValueAnimator valueAnimator;

    @Override
    protected void onInit() {
        init();
        // Each step advances by 1/180, so a full 0-to-1 range takes 180 steps, and the current
        // value is written straight to the view's alpha.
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
        inflate(getContext(), R.layout.view_9_keyboard_del_guide, this);
        // A clickable view consumes the touches it receives, so taps on the guide do not reach
        // views behind it.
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
        // An earlier loop left running would drive the same finger view alongside the new one.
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
                // Geometry is recomputed on every frame from the current width. For example, width
                // 1000 gives startX 826, endX 700 and distance 126, so value 0.5 puts the finger
                // at x 763. Before layout the width is 0, so the finger sits at 0.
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
        // This repeats forever until it is cancelled on hide or on the next show.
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
