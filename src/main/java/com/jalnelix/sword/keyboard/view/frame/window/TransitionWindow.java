/*
 * Shows and hides a window with an optional animation of a progress value between 0 and 1. show
 * calls onShow, marks the window visible, and sets the progress target to 1. A hide can be
 * animated: it sets the target to 0, and computeScroll then reports onHidden once the progress
 * comes to rest at 0. A hide that is not animated jumps straight to 0 and reports at once. Drawing
 * and new touch gestures are suppressed while the window is not visible.
 */
package com.jalnelix.sword.keyboard.view.frame.window;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * A window that is shown and hidden with an optional progress animation.
 */
public abstract class TransitionWindow<Bundle> extends BaseWindow {
    private ProgressTracker animator;
    /**
     * True from show until onHidden is reported; it keeps onHidden to once per showing.
     */
    private boolean visible;

    public TransitionWindow(Context context) {
        super(context);

        init();
    }

    public TransitionWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public TransitionWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setWillNotDraw(false);
        visible = false;

        // Runs during the superclass constructor, so subclass field initializers have not run yet
        // when onInit is called.
        onInit();
    }

    protected abstract void onInit();

    protected void setAnimation(ProgressTracker.ProgressUpdater updater) {
        animator = new ProgressTracker(updater, this);
    }

    @Override
    public void show(Object param) {
        onShow((Bundle) param);
        visible = true;
        invalidate();
        if (animator != null) {
            animator.setTarget(1);
        }
    }

    protected abstract void onShow(Bundle param);

    @Override
    public void dismiss(Object param) {
        // Only Boolean.TRUE animates; null or false hides at once.
        hide((Boolean) param);
    }

    public void hide(Boolean animate) {
        boolean instantaneous = true;
        if (animator != null) {
            if (Boolean.TRUE.equals(animate)) {
                animator.setTarget(0);
                // An animated hide still completes here if progress is already at 0.
                instantaneous = animator.getProgress() == 0f;
            } else {
                animator.setProgress(0);
            }
        }
        if (instantaneous && visible) {
            visible = false;
            invalidate();
            onHidden();
        }
    }

    protected abstract void onHidden();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a new gesture is refused, so a gesture that began while visible still gets its
        // remaining events.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !visible) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        if ((animator == null || animator.getProgress() != 0f) && visible) {
            super.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (animator != null) {
            // Drawing calls computeScroll, so each frame advances the progress by one step.
            animator.step();
            // Detects the end of an animated hide and reports it once.
            if (animator.getProgress() == animator.getTarget() && animator.getProgress() == 0
                        && visible) {
                visible = false;
                invalidate();
                onHidden();
            }
        }
    }
}
