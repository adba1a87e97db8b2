/*
 * Keeps a bit-packed state word for a keyboard view, draws the animations mapped to that exact
 * word and fires the listeners mapped to it. Setters such as setPressedState go through
 * updateState, which rewrites only the masked bits. When the word changes, it starts the animation
 * for the new word from the current pose of the animation for the old word. onDraw asks the
 * primary and alt animation for the current word to draw a frame, and keeps redrawing while either
 * is mid-transition. notifyStateChanged is a separate call that sends exits to all listeners and
 * then enters to those of the current word. Skin refresh and detaching reset every animator and
 * send cancel exits.
 */
package com.jalnelix.android.lib.keyboard.view.base.components;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher.Refreshable;

import java.util.LinkedList;
import java.util.Queue;

/**
 * View施加多状态动画的基类.
 */
public abstract class AnimatedStateView extends View
{
    /**
     * Callbacks fired by notifyStateChanged and cancelAnimations; unhandled is passed straight
     * through from notifyStateChanged, and isCancel is true only for exits sent by
     * cancelAnimations.
     */
    public static interface StateListener {
        public void onStateEnter(View component, boolean unhandled);

        public void onStateExit(View component, boolean isCancel);
    }

    /**
     * One state's animation: its animator blends fromTransform toward toTransform over duration
     * into restTransform, which the subclass reads in drawTarget to draw itself.
     */
    public static abstract class StateAnimation {
        /**
         * Overwritten by every drawFrame with the current blended pose just before drawTarget
         * runs.
         */
        protected Transform restTransform = new Transform().reset();
        /**
         * Long.MIN_VALUE means no transition is running, so interpolate uses fraction 1 and the
         * pose equals toTransform.
         */
        private long startTime = Long.MIN_VALUE;
        /**
         * Filled by attachTo with the previous state's current pose; it stays the identity pose
         * until then.
         */
        private Transform fromTransform = new Transform().reset();
        private Transform toTransform = new Transform().reset();
        private long duration = 0l;
        private TimeInterpolator interpolator = new LinearInterpolator();

        /**
         * A pose in which translations are fractions of view width and height, scales are factors
         * about the center, rotation is in degrees and alpha runs from 0 to 1.
         */
        public static class Transform {
            public float translateX;
            public float translateY;
            public float scaleX;
            public float scaleY;
            public float rotation;
            public float alpha;

            /**
             * Sets the identity pose (no move, scale 1, no rotation, fully opaque) and returns
             * this so it can be chained after new.
             */
            public Transform reset()
            {
                translateX = 0f;
                translateY = 0f;
                scaleX = 1f;
                scaleY = 1f;
                rotation = 0f;
                alpha = 1f;
                return this;
            }

            /**
             * Exact field-by-field float comparison, so poses that differ only by rounding are
             * unequal.
             */
            @Override
            public boolean equals(Object o)
            {
                if (o instanceof Transform) {
                    if (translateX != ((Transform) o).translateX) {
                        return false;
                    }
                    if (translateY != ((Transform) o).translateY) {
                        return false;
                    }
                    if (scaleX != ((Transform) o).scaleX) {
                        return false;
                    }
                    if (scaleY != ((Transform) o).scaleY) {
                        return false;
                    }
                    if (rotation != ((Transform) o).rotation) {
                        return false;
                    }
                    if (alpha != ((Transform) o).alpha) {
                        return false;
                    }
                } else {
                    return false;
                }
                return true;
            }

            public int getAlphaByte()
            {
                // Clamps alpha to 0..1 and scales it to 0..255 with truncation; alpha 0.5 gives
                // 127.
                return (int) (255 * Math.max(0, Math.min(1, alpha)));
            }

            /**
             * Multiplies the color's own alpha channel by the clamped alpha and keeps RGB; a color
             * with alpha 200 and alpha 0.5 gives 100, while alpha 1 or more returns c unchanged.
             */
            public int applyAlpha(int c)
            {
                float a = Math.max(0, Math.min(1, alpha));
                if (a != 1) {
                    return Color.argb((int) (a * Color.alpha(c)), Color.red(c), Color.green(c),
                            Color.blue(c));
                }
                return c;
            }

            /**
             * Rotates, then scales, then translates about the view center, each only when its flag
             * is set and its value is not identity, saving the canvas matrix once before the first
             * change. Returns true when it saved, and the caller must then restore the canvas.
             */
            public boolean applyTo(Canvas canvas, int width, int height, boolean translate,
                    boolean resize, boolean rotate)
            {
                boolean revertable = false;
                if (rotate && rotation != 0) {
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    revertable = true;
                    canvas.rotate(rotation, width / 2, height / 2);
                }
                if (resize) {
                    // Negative scales are clamped to 0, so a negative value collapses the drawing
                    // instead of mirroring it.
                    float sx = Math.max(0, scaleX);
                    float sy = Math.max(0, scaleY);
                    if (sx != 1 || sy != 1) {
                        if (!revertable) {
                            canvas.save(Canvas.MATRIX_SAVE_FLAG);
                            revertable = true;
                        }
                        canvas.scale(sx, sy, width / 2, height / 2);
                    }
                }
                if (translate && (translateX != 0 || translateY != 0)) {
                    if (!revertable) {
                        canvas.save(Canvas.MATRIX_SAVE_FLAG);
                        revertable = true;
                    }
                    // Translation is a fraction of the size: translateX 0.5 on a 100px wide view
                    // moves 50 units, measured in the already rotated and scaled space.
                    canvas.translate(translateX * width, translateY * height);
                }
                return revertable;
            }
        }

        /**
         * Inner class bound to its StateAnimation, so it reads and writes that animation's timing
         * and transforms directly.
         */
        public class StateAnimator {
            public void reset()
            {
                // Ends any transition, so the next frame draws exactly at toTransform.
                startTime = Long.MIN_VALUE;
            }

            /**
             * Starts a transition from other's current blended pose, so switching state
             * mid-animation continues from where the old state visually was. With no previous
             * animation it snaps straight to toTransform.
             */
            public void attachTo(StateAnimation other)
            {
                if (other == null) {
                    startTime = Long.MIN_VALUE;
                } else {
                    other.animator.interpolate(fromTransform);
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                }
            }

            /**
             * Updates restTransform for the current time and lets the subclass draw. Returns true
             * until the transition reaches its end, which makes onDraw keep redrawing.
             */
            public boolean drawFrame(View view, Canvas canvas)
            {
                boolean invalidate = interpolate(restTransform);
                drawTarget(view, canvas);
                return invalidate;
            }

            /**
             * Blends each field linearly from fromTransform to toTransform by the interpolated
             * fraction. The elapsed fraction is clamped to 0..1; with duration 200 and 50ms
             * elapsed it is 0.25 before the interpolator runs.
             */
            private boolean interpolate(Transform transform)
            {
                float percent = 1;
                if (startTime != Long.MIN_VALUE && duration > 0) {
                    long ct = AnimationUtils.currentAnimationTimeMillis();
                    percent = Math.max(0, Math.min(1, (float) (ct - startTime) / duration));
                }
                // Taken from the raw time fraction before the interpolator, so the transition
                // stops when time runs out whatever curve the interpolator returns.
                boolean invalidate = percent != 1;
                percent = interpolator.getInterpolation(percent);
                transform.translateX = (1 - percent) * fromTransform.translateX + percent
                        * toTransform.translateX;
                transform.translateY = (1 - percent) * fromTransform.translateY + percent
                        * toTransform.translateY;
                transform.scaleX = (1 - percent) * fromTransform.scaleX + percent
                        * toTransform.scaleX;
                transform.scaleY = (1 - percent) * fromTransform.scaleY + percent
                        * toTransform.scaleY;
                transform.rotation = (1 - percent) * fromTransform.rotation + percent
                        * toTransform.rotation;
                transform.alpha = (1 - percent) * fromTransform.alpha + percent * toTransform.alpha;

                return invalidate;
            }
        }

        /**
         * Used by AnimatedStateView to start, draw and reset this animation.
         */
        public StateAnimator animator = new StateAnimator();

        public void setToTransform(Transform transform)
        {
            // Null means the identity pose; the given object is stored without copying, so later
            // edits to it move the target.
            toTransform = transform == null ? new Transform().reset() : transform;
        }

        /**
         * A duration of 0 or less makes every frame land on toTransform at once; a null
         * interpolator means linear.
         */
        public void setTiming(long duration, TimeInterpolator interpolator)
        {
            this.duration = duration;
            this.interpolator = interpolator == null ? new LinearInterpolator() : interpolator;
        }

        protected abstract void drawTarget(View view, Canvas canvas);

    }

    /**
     * Bit word: 0x01 pressed, 0x02 hovered, 0x04 checked, 0x08 activated, 0x10 dragging, 0x20
     * locked, 0xfc0 mode bits, 0x1000 alt-mode bit. Maps are looked up by the whole word, so each
     * combination needs its own entry.
     */
    protected int state = 0;
    /**
     * Keyed by the full state word; the primary and alt entries for a word both draw, primary
     * first.
     */
    private SparseArray<StateAnimation> animations = new SparseArray<StateAnimation>();
    private SparseArray<StateAnimation> altAnimations = new SparseArray<StateAnimation>();
    /**
     * The three listener maps are notified the same way, in listener, alt, extra order.
     */
    private SparseArray<StateListener> listeners = new SparseArray<AnimatedStateView.StateListener>();
    private SparseArray<StateListener> altListeners = new SparseArray<AnimatedStateView.StateListener>();
    private SparseArray<StateListener> extraListeners = new SparseArray<AnimatedStateView.StateListener>();

    /**
     * 系统构造方法, 如有其它参数, 请使用set##方法
     */
    protected AnimatedStateView(Context context)
    {
        super(context);
        // On skin refresh, stops transitions and sends cancel exits before the subclass reloads
        // its skin.
        SkinUtil.notifier.bindToView(this, new Refreshable() {
            @Override
            protected void refresh()
            {
                cancelAnimations();
                refreshSkin();
            }
        });
    }
    protected abstract void refreshSkin();

    /**
     * 已附加到窗口时返回根节点, 否则返回null
     */
    public View getDecorView()
    {
        return (!ViewCompat.isAttachedToWindow(this)) ? null : getRootView();
    }

    /**
     * Null removes the entry; no transition starts here, and invalidate only redraws so the change
     * shows.
     */
    public void setAnimation(int state, StateAnimation animation)
    {
        if (animation == null) {
            this.animations.remove(state);
        } else {
            this.animations.put(state, animation);
        }
        invalidate();
    }

    public void setAltAnimation(int state, StateAnimation animation)
    {
        if (animation == null) {
            this.altAnimations.remove(state);
        } else {
            this.altAnimations.put(state, animation);
        }
        invalidate();
    }

    /**
     * Null removes the entry; the listener is not called on registration.
     */
    public void setListener(int state, StateListener listener)
    {
        if (listener == null) {
            this.listeners.remove(state);
        } else {
            this.listeners.put(state, listener);
        }
    }

    public void setAltListener(int state, StateListener listener)
    {
        if (listener == null) {
            this.altListeners.remove(state);
        } else {
            this.altListeners.put(state, listener);
        }
    }

    public void setExtraListener(int state, StateListener listener)
    {
        if (listener == null) {
            this.extraListeners.remove(state);
        } else {
            this.extraListeners.put(state, listener);
        }
    }

    /**
     * Resets every animator in both maps so they draw at their target, and sends onStateExit with
     * isCancel true to the listeners of every state, not only the current one.
     */
    protected void cancelAnimations()
    {
        for (int i = this.animations.size() - 1; i >= 0; i--) {
            StateAnimation animation = this.animations.valueAt(i);
            if (animation != null) {
                animation.animator.reset();
            }
        }
        for (int i = this.altAnimations.size() - 1; i >= 0; i--) {
            StateAnimation animation = this.altAnimations.valueAt(i);
            if (animation != null) {
                animation.animator.reset();
            }
        }
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            StateListener listener = this.listeners.valueAt(i);
            if (listener != null) {
                listener.onStateExit(this, true);
            }
        }
        for (int i = this.altListeners.size() - 1; i >= 0; i--) {
            StateListener listener = this.altListeners.valueAt(i);
            if (listener != null) {
                listener.onStateExit(this, true);
            }
        }
        for (int i = this.extraListeners.size() - 1; i >= 0; i--) {
            StateListener listener = this.extraListeners.valueAt(i);
            if (listener != null) {
                listener.onStateExit(this, true);
            }
        }
    }

    public void setPressedState(boolean pressed)
    {
        // Touches only bit 0x01 and leaves every other bit as it was.
        this.updateState(pressed ? 0x01 : 0, 0x01);
    }

    public void setHoveredState(boolean hovered)
    {
        this.updateState(hovered ? 0x02 : 0, 0x02);
    }

    public void setChecked2(boolean checked)
    {
        this.updateState(checked ? 0x04 : 0, 0x04);
    }

    public void setActivatedState(boolean activated)
    {
        this.updateState(activated ? 0x08 : 0, 0x08);
    }

    public void setDragging(boolean dragging)
    {
        this.updateState(dragging ? 0x10 : 0, 0x10);
    }

    public void setLocked(boolean locked)
    {
        this.updateState(locked ? 0x20 : 0, 0x20);
    }

    /**
     * Only bits inside 0xfc0 are kept, so mode must already be shifted into that range: mode 0x40
     * sets bit 6, while mode 3 clears all mode bits.
     */
    public void setMode(int mode)
    {
        this.updateState(mode, 0xfc0);
    }

    public void setAltMode(int mode)
    {
        // Only bit 0x1000 counts, so passing 0x1000 sets alt mode and any value without that bit
        // clears it.
        this.updateState(mode, 0x1000);
    }

    /**
     * 仅更新mask内的状态位, 状态改变时切换动画
     */
    private void updateState(int state, int mask)
    {
        int old = this.state;
        // Bits outside the mask are kept; state 0x05 with mask 0x01 and new value 0 gives 0x04.
        this.state = (this.state & ~mask) | (state & mask);
        // An unchanged word does nothing, so repeated setter calls do not restart a running
        // transition.
        if ((this.state ^ old) != 0) {
            // Each set starts from its own old-state animation. If the new word has no animation
            // in a set, nothing starts and onDraw draws nothing for that set.
            StateAnimation animation = this.animations.get(this.state);
            if (animation != null)
                animation.animator.attachTo(this.animations.get(old));
            animation = this.altAnimations.get(this.state);
            if (animation != null)
                animation.animator.attachTo(this.altAnimations.get(old));
            invalidate();
        }
    }

    /**
     * 通知状态改变
     */
    public void notifyStateChanged(boolean unhandled)
    {
        // Every listener of every state first gets a non-cancel exit, then only those keyed by the
        // current word get onStateEnter. Animations are untouched; this call alone fires the
        // listeners.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            StateListener listener = this.listeners.valueAt(i);
            if (listener != null) {
                listener.onStateExit(this, false);
            }
        }
        for (int i = this.altListeners.size() - 1; i >= 0; i--) {
            StateListener listener = this.altListeners.valueAt(i);
            if (listener != null) {
                listener.onStateExit(this, false);
            }
        }
        for (int i = this.extraListeners.size() - 1; i >= 0; i--) {
            StateListener listener = this.extraListeners.valueAt(i);
            if (listener != null) {
                listener.onStateExit(this, false);
            }
        }
        StateListener listener = this.listeners.get(this.state);
        if (listener != null) {
            listener.onStateEnter(this, unhandled);
        }
        listener = this.altListeners.get(this.state);
        if (listener != null) {
            listener.onStateEnter(this, unhandled);
        }
        listener = this.extraListeners.get(this.state);
        if (listener != null) {
            listener.onStateEnter(this, unhandled);
        }
    }

    /**
     * Asks the direct parent not to intercept touches; ViewGroup passes the request on up its own
     * parents.
     */
    protected void disallowParentIntercept()
    {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops transitions and sends cancel exits, so anything tied to this view's listeners is
        // told to close when it leaves the window.
        cancelAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Both sets draw after the base view, primary under alt; postInvalidate schedules another
        // frame while either transition is running.
        super.onDraw(canvas);
        boolean invalidate = false;
        StateAnimation animation = this.animations.get(this.state);
        if (animation != null) {
            invalidate |= animation.animator.drawFrame(this, canvas);
        }
        animation = this.altAnimations.get(this.state);
        if (animation != null) {
            invalidate |= animation.animator.drawFrame(this, canvas);
        }
        if (invalidate) {
            postInvalidate();
        }
    }

    /**
     * Breadth-first walk of root and all its descendants, calling cancelAnimations on each
     * AnimatedStateView found; a null root does nothing.
     */
    public static void cancelAnimationsInTree(View root)
    {
        if (root != null) {
            Queue<View> queue = new LinkedList<View>();
            queue.add(root);
            while (queue.size() > 0) {
                View view = queue.remove();
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View child = ((ViewGroup) view).getChildAt(i);
                        if (child != null) {
                            queue.add(child);
                        }
                    }
                }
                if (view instanceof AnimatedStateView) {
                    ((AnimatedStateView) view).cancelAnimations();
                }
            }
        }
    }

}
