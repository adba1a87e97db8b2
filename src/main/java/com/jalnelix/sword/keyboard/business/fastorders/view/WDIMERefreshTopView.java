/*
 * Header hint for pull-to-refresh. It inflates a layout holding a loading image, spins that image
 * with a rotate animation while the view is attached to a window, and keeps itself shifted up by
 * its own height. State changes and pull offsets cause no visual change, so the header looks the
 * same in every state.
 */
package com.jalnelix.sword.keyboard.business.fastorders.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalnelix.refresh.RefreshHintView;
import com.jalnelix.sword.R;

/**
 * 下拉刷新视图栏
 *
 */

public class WDIMERefreshTopView extends RefreshHintView {

    /**
     * 加载中占位图
     */
    private ImageView loadingImage;

    public WDIMERefreshTopView(final Context context) {
        super(context);
    }

    public WDIMERefreshTopView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMERefreshTopView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This hint view always reports position 0.
     */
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
        // loadingImage is assigned only here, so onAttachedToWindow assumes createHintView has
        // already run.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_top, this, false);
        loadingImage = (ImageView) headView.findViewById(R.id.ime_refresh_loading_iv);
        return headView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation is restarted on every attach and cleared on detach, so it does not keep
        // running while the view is detached.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ime_base_rotate);
        loadingImage.startAnimation(rotateAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingImage.clearAnimation();
    }

    @Override
    protected void onStateChanged(int oldState, int state) {
        switch (state) {
            default:
                return;
        }
    }

    @Override
    protected void applyOffset(float offset) {
    }

    @Override
    protected void applyTranslation(int size) {
        // Translating by minus the view's own height puts it just above its laid-out position,
        // regardless of the size passed in.
        setTranslationY(-getHeight());
    }
}
