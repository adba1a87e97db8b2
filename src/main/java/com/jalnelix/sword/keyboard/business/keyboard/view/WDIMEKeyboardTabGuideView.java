/*
 * Shows a static guide layout that closes when its close control is tapped, and hands the base
 * window the same 1/180-per-step alpha updater as the other guides. It runs no looping animation
 * or timer, so its show and hide hooks have nothing to start or stop.
 */
package com.jalnelix.sword.keyboard.business.keyboard.view;

import android.content.Context;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEKeyboardTabGuideView extends WDIMEWindow {
    public WDIMEKeyboardTabGuideView(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        // The layout is inflated directly in onInit rather than via init, and the close id
        // differs from the other guides.
        inflate(getContext(), R.layout.view_tab_guide, this);
        setClickable(true);
        findViewById(R.id.view_tab_guide_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(true);
            }
        });

        // Each 1/180 step is written as alpha, covering 0 to 1 in 180 steps.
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

    public void update(Object o) {

    }

    /**
     * Nothing is started on show, so there is nothing for onHidden to cancel later.
     */
    @Override
    protected void onShow(Object o) {

    }


    @Override
    protected void onHidden() {

    }
}
