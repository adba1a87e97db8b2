/*
 * Keeps two holder layouts attached to the input method window and routes every later input or
 * candidates view into them, so the window's views are the holders themselves. The input holder
 * animates a keyboard view up and down. A keyboard view is added on top of the holder and the
 * tracker's target is set to 0. Any other view replaces the inner container's content and sets the
 * target to 1, which eases the keyboard down by its own height. Showing the window snaps the input
 * holder back to 0, and a configuration change also builds fresh holders.
 */
package com.jalnelix.sword.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.sword.common.view.TouchLayout;
import com.jalnelix.sword.keyboard.business.keyboard.WDIMEKeyboardView;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class AnimationService extends MergeService {
    /**
     * Typed as View, so setContent and hide are reached only through the ContentHolder checks;
     * both fields are replaced with new holders on each configuration change.
     */
    private View candidatesGroup;
    private View inputGroup;

    /**
     * Holds any keyboard view as a direct child above an inner container that carries every other
     * input view. It passes itself for both tracker constructor arguments, so the tracker calls
     * back into computeStep and applyValue here.
     */
    private static class InputGroup extends TouchLayout implements ContentHolder, ProgressTracker.ProgressUpdater {
        private ViewGroup inputContainer;
        private ProgressTracker animator;

        public InputGroup(Context context) {
            super(context);
            // The container is added first, so keyboard views added later in setContent are drawn
            // above it and are found first by the last-to-first scan in findKeyboardView.
            inputContainer = new TouchLayout(getContext());
            addView(inputContainer);
            animator = new ProgressTracker(this, this) {
                @Override
                public void setTarget(float target) {
                    super.setTarget(target);
                    // After each new target, passes to setFullyOpen whether progress already
                    // equals it; e.g. target 1 while progress is still 0 gives false until the
                    // slide arrives.
                    InputGroup.this.setFullyOpen(animator.getProgress() == animator.getTarget());
                }

                @Override
                protected long mapElapsed(long elapsed) {
                    // 25到500毫秒之间的间隔按25毫秒计算
                    if (elapsed > 25 && elapsed < 500) {
                        // E.g. an elapsed 300 becomes 25, so a frame after a long pause advances
                        // like a short one; values of 25 or less and 500 or more pass through
                        // unchanged.
                        elapsed = 25;
                    }
                    return super.mapElapsed(elapsed);
                }
            };
        }

        /**
         * Scans children from last to first, so the most recently added keyboard view wins; the
         * inner container never matches, and null means no keyboard view is a child.
         */
        private WDIMEKeyboardView findKeyboardView() {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child instanceof WDIMEKeyboardView) {
                    return (WDIMEKeyboardView) child;
                }
            }
            return null;
        }

        @Override
        public void setContent(View view) {
            // A keyboard view joins this holder directly and target 0 slides it into place;
            // addView throws if the view still has a parent, so callers detach it first.
            if (view instanceof WDIMEKeyboardView) {
                addView(view);
                animator.setTarget(0);
            } else {
                // At most one other view is kept: old content is removed before the new one goes
                // in, and target 1 moves the keyboard out of sight.
                while (inputContainer.getChildCount() > 0) {
                    inputContainer.removeViewAt(0);
                }
                inputContainer.addView(view);
                animator.setTarget(1);

                // The keyboard stays a child while slid away, so it can still be asked to show its
                // audio tip.
                WDIMEKeyboardView keyboardView = findKeyboardView();
                if (keyboardView != null) {
                    keyboardView.showAudioTipIfWriting();
                }
            }
        }

        @Override
        public void hide() {
            // Sets progress straight to 0 with no slide, so the keyboard is in place when the
            // window shows.
            animator.setProgress(0);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Reapplies progress after each layout, since the translation depends on the
            // keyboard's measured height.
            animator.applyProgress();
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            // computeScroll runs during drawing; stepping here, with the invalidate in applyValue,
            // requests further frames.
            animator.step();
        }

        @Override
        public float computeStep(float progress, float target) {
            // Constant step for any progress and target.
            return 0.004f;
        }

        @Override
        public void applyValue(View container, float progress) {
            setFullyOpen(animator.getProgress() == animator.getTarget());

            // The container is hidden only at exactly 0, so during a slide either way the other
            // content is already drawn behind the keyboard.
            int visibility = progress == 0 ? View.INVISIBLE : View.VISIBLE;
            if (inputContainer.getVisibility() != visibility) {
                inputContainer.setVisibility(visibility);
            }

            // Half-cosine easing: p = 0 gives cos(π)/2 + 0.5 = 0, p = 0.5 gives cos(1.5π)/2 + 0.5
            // = 0.5, and p = 1 gives cos(2π)/2 + 0.5 = 1, slow at both ends.
            double angle = (1 + progress) * Math.PI;
            progress = (float) (Math.cos(angle) / 2) + 0.5f;

            WDIMEKeyboardView keyboardView = findKeyboardView();
            if (keyboardView != null) {
                // Moves the keyboard down by the eased fraction of its height; e.g. 0.5 of a 600
                // px keyboard is 300 px.
                keyboardView.setTranslationY(progress * keyboardView.getHeight());
                invalidate();
            }
        }
    }

    /**
     * Keeps at most one child, the latest view set; hide does nothing because nothing here
     * animates.
     */
    private static class CandidatesGroup extends TouchLayout implements ContentHolder {
        public CandidatesGroup(Context context) {
            super(context);
        }

        @Override
        public void setContent(View view) {
            while (getChildCount() > 0) {
                removeViewAt(0);
            }
            addView(view);
        }

        @Override
        public void hide() {
        }
    }

    /**
     * Lets the service swap content inside a holder that stays attached, and reset that holder
     * with hide.
     */
    private interface ContentHolder {
        void setContent(View view);

        void hide();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The holders go to the InputMethodService setters through super, and the overrides below
        // route all other views into them.
        candidatesGroup = new CandidatesGroup(this);
        inputGroup = new InputGroup(this);
        super.setInputView(inputGroup);
        super.setCandidatesView(candidatesGroup);
    }

    @Override
    public void setCandidatesView(View view) {
        if (candidatesGroup instanceof ContentHolder) {
            ((ContentHolder) candidatesGroup).setContent(view);
        }
    }

    @Override
    public void setInputView(View view) {
        if (inputGroup instanceof ContentHolder) {
            ((ContentHolder) inputGroup).setContent(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the old holders and then builds fresh ones before the superclass runs, so views
        // it sets again land in the new holders; only then are those holders handed to the window.
        if (candidatesGroup instanceof ContentHolder) {
            ((ContentHolder) candidatesGroup).hide();
        }
        if (inputGroup instanceof ContentHolder) {
            ((ContentHolder) inputGroup).hide();
        }
        candidatesGroup = new CandidatesGroup(this);
        inputGroup = new InputGroup(this);

        super.onConfigurationChanged(newConfig);

        super.setInputView(inputGroup);
        super.setCandidatesView(candidatesGroup);
    }

    @Override
    public void onWindowShown() {
        // Snaps the input holder to progress 0 before the superclass shows views for the new
        // window.
        if (candidatesGroup instanceof ContentHolder) {
            ((ContentHolder) candidatesGroup).hide();
        }
        if (inputGroup instanceof ContentHolder) {
            ((ContentHolder) inputGroup).hide();
        }

        super.onWindowShown();
    }
}
