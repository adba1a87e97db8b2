/*
 * A left-side hint that sets the refresh threshold to its own width and otherwise stays static: it
 * reports position 0 with a positive threshold, inflates view_refresh_left and ignores state and
 * offset changes.
 */
package com.jalnelix.sword.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnelix.sword.R;

public class WDIMERefreshLeftView  extends HRefreshHintView {

    public WDIMERefreshLeftView(Context context) {
        super(context);
    }

    public WDIMERefreshLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMERefreshLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getPosition() {
        // Position 0 feeds setUpThreshold and limits states to 1 to 3.
        return 0;
    }

    @Override
    protected boolean isInverted() {
        return true;
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_left, this, false);
    }

    @Override
    protected void onStateChanged(int oldState, int newState) {
        switch (newState) {
            default:
                break;
        }
    }

    @Override
    protected void applyOffset(float progress) {
    }

    @Override
    protected void applyTranslation(int direction) {
        // The size argument is ignored; each call shifts the view left by its own width.
        setTranslationX(-getWidth());
    }
}
