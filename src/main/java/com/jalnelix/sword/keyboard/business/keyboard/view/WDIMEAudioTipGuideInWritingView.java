/*
 * Inflates a non-clickable guide layout and removes it on its own three seconds after each show,
 * with no close control and no looping animation. Its alpha updater is the same one the other
 * guides hand to the base window.
 */
package com.jalnelix.sword.keyboard.business.keyboard.view;

import android.content.Context;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * @des 语音入口指引界面
 */

public class WDIMEAudioTipGuideInWritingView extends WDIMEWindow {
    public WDIMEAudioTipGuideInWritingView(Context context) {
        super(context);
    }

    public void update(Object o) {

    }

    @Override
    protected void onInit() {
        init();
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
        inflate(getContext(), R.layout.view_audio_guide, this);
        // Not clickable, so this view does not claim the taps it receives.
        setClickable(false);
    }

    @Override
    protected void onShow(Object o) {
        // The delay is 3000 ms, counted from each call to onShow.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(null);
            }
        }, 3000);
    }


    @Override
    protected void onHidden() {

    }
}
