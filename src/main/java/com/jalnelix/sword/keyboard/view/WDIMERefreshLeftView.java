/*
 * Supplies the hint view for the left edge of a refresh container by inflating a fixed layout and
 * placing it one own-width to the left. It reports position 0 and a zero animation duration to the
 * RefreshHintView base. State changes and drag offsets leave it unchanged.
 */
package com.jalnelix.sword.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnelix.refresh.RefreshHintView;
import com.jalnelix.sword.R;

public class WDIMERefreshLeftView extends RefreshHintView {

    public WDIMERefreshLeftView(Context context) {
        super(context);
    }

    public WDIMERefreshLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMERefreshLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getPosition() {
        return 0;
    }

    @Override
    protected long getAnimationDuration() {
        return 0;
    }

    @Override
    protected View createHintView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_left, this, false);
    }

    @Override
    protected void onStateChanged(int fromState, int toState) {
        switch (toState) {
        }
    }

    @Override
    protected void applyTranslation(int size) {
        // The size argument is ignored; translationX of minus the view's width shifts it just left
        // of its laid-out spot, so a 200px-wide view moves to -200.
        setTranslationX(-getWidth());
    }

    @Override
    protected void applyOffset(float offset) {

    }
}
