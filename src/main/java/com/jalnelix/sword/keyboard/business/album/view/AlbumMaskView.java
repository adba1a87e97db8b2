/*
 * Overlay that shows some of six child views from view_album_mask according to a status value.
 * updateState turns the status into a target alpha of 0 or 1 for each part and either tweens all
 * of them through MaskAnimator or sets them at once. Each call sets all six, so any part not
 * listed for the status is hidden, and the result depends only on the latest status, not on
 * earlier calls.
 */
package com.jalnelix.sword.keyboard.business.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.sword.R;
import com.jalnelix.uikit.predraw.ViewPropertyTweener;

public class AlbumMaskView extends RelativeLayout {

    private ViewPropertyTweener animator;

    private View backgroundView;
    private View unloadView;
    private View circleView;
    private View waitView;
    private View loadView;
    private View failView;

    public AlbumMaskView(Context context) {
        super(context);
        initViews();
    }

    public AlbumMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlbumMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_album_mask, this);

        backgroundView = findViewById(R.id.view_album_mask_background);
        unloadView = findViewById(R.id.view_album_mask_unload);
        circleView = findViewById(R.id.view_album_mask_circle);
        waitView = findViewById(R.id.view_album_mask_wait);
        loadView = findViewById(R.id.view_album_mask_load);
        failView = findViewById(R.id.view_album_mask_fail);

        // One tweener instance serves all six parts and is created after the views have been
        // found.
        animator = new MaskAnimator();
    }

    public void updateState(boolean animation, int cloudState) {
        // 1 shows a mask part, 0 hides it
        int backgroundState = 0;
        int unloadState = 0;
        int circleState = 0;
        int waitState = 0;
        int loadState = 0;
        int failState = 0;

        // Status 0 shows background and unload; 1 shows background, circle and wait; 2 shows
        // background, circle and load; 3 shows background and fail. Status 4, -1 and any other
        // value leave all six hidden.
        switch (cloudState) {
            case 0:
                backgroundState = 1;
                unloadState = 1;
                break;
            case 1:
                backgroundState = 1;
                circleState = 1;
                waitState = 1;
                break;
            case 2:
                backgroundState = 1;
                circleState = 1;
                loadState = 1;
                break;
            case 3:
                backgroundState = 1;
                failState = 1;
                break;
        }

        // Both branches set the same six views with the same targets, so the final state is the
        // same with or without animation.
        if (animation) {
            animator.animateTo(backgroundView, backgroundState);
            animator.animateTo(unloadView, unloadState);
            animator.animateTo(circleView, circleState);
            animator.animateTo(waitView, waitState);
            animator.animateTo(loadView, loadState);
            animator.animateTo(failView, failState);
        } else {
            animator.setValue(backgroundView, backgroundState);
            animator.setValue(unloadView, unloadState);
            animator.setValue(circleView, circleState);
            animator.setValue(waitView, waitState);
            animator.setValue(loadView, loadState);
            animator.setValue(failView, failState);
        }
    }

    private static class MaskAnimator extends ViewPropertyTweener.AlphaTweener {
        @Override
        protected long computeDuration(View view, float start, float end) {
            // Shortens the base tween: if the base class computes 300 ms for a change, integer
            // division returns 60 ms.
            return super.computeDuration(view, start, end) / 5;
        }
    }

}
