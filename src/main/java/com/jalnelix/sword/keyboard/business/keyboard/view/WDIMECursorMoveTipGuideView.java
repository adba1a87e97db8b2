/*
 * Shows a guide layout in which a finger image swings left of centre, back, right of centre and
 * back, in a three second loop that runs until the window is hidden. onInit inflates the layout,
 * wires the close control to dismiss(true) and looks up the finger view that the animator moves.
 * onShow replaces any running animator, and onHidden cancels it and clears the shared
 * valueAnimator field.
 */
package com.jalnelix.sword.keyboard.business.keyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMECursorMoveTipGuideView extends WDIMEWindow<Integer> {

    public WDIMECursorMoveTipGuideView(Context context) {
        super(context);
    }


    private View fingerView;

    private ValueAnimator valueAnimator;

    @Override
    protected void onInit() {
        init();
        // Each step is 1/180 and is applied as alpha, so 180 steps span 0 to 1.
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
        inflate(getContext(), R.layout.view_cursor_move_guide, this);
        setClickable(true);
        findViewById(R.id.view_keyboard_tip_guide_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(true);
            }
        });


        fingerView = findViewById(R.id.view_sample_finger);
    }


    @Override
    protected void onShow(Integer o) {
        // Stopping the previous infinite loop prevents two animators from setting the finger's x
        // together.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // The five keyframes are spread evenly over the 3000 ms, about 750 ms per leg, and the
        // value is a multiple of distance away from centre.
        valueAnimator = ValueAnimator.ofFloat(0, -1f, 0f, 1f, 0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int containerWidth, startX, distance;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                containerWidth = getWidth();
                // The finger's own width is subtracted so that its middle, not its left edge,
                // lines up with the window's centre.
                startX = containerWidth / 2 - fingerView.getWidth() / 2;
                distance = AndroidUtils.dipToPx(getContext(), 40f);

                Object object = animation.getAnimatedValue();
                if (object instanceof Float) {
                    // For example, width 1080 and finger width 100 give startX 490. If dipToPx
                    // returns 120, value -1 gives x 370 and value 1 gives x 610.
                    fingerView.setX(startX + (float) object * distance);
                }
            }
        });
        valueAnimator.setDuration(3000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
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
