/*
 * Image view that spins itself while its alpha is above zero, one full turn per cycleDuration
 * milliseconds.
 */
package com.jalnelix.sword.keyboard.business.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class AlbumLoadView extends ImageView {

    private long cycleDuration = 1000;

    public AlbumLoadView(Context context) {
        super(context);
    }

    public AlbumLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCycle(long duration) {
        this.cycleDuration = duration;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Invalidating here lets an alpha rising from zero trigger a redraw, which restarts the
        // rotation loop that computeScroll stops at zero alpha.
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (getAlpha() <= 0f) return;

        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        // Angle comes from the clock: at 2500 ms with a 1000 ms cycle, 2500*360/1000 = 900, and
        // 900 % 360 = 180 degrees.
        setRotation((currentTime * 360 / cycleDuration) % 360);
        invalidate();
        postInvalidate();
    }

}
