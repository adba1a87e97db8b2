/*
 * Animates one float property on any number of views and lets callers jump to a value or redirect
 * mid-animation. For each view, a weak-keyed map holds an "animator" entry and a "target" entry.
 * animateTo starts an animator from the current value and records the target, setValue cancels any
 * running animator and writes at once, and getTarget reports the recorded target or the live
 * value. AnimatorTweener builds a ValueAnimator that writes each frame through writeProperty.
 * SimpleViewTweener maps a type code to translation, alpha, scale or rotation, with durations that
 * grow with the size of the change.
 */
package com.jalnelix.uikit.predraw;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * View属性的动画平滑
 * 支持即刻停止动画并设置属性值
 */
public abstract class ViewPropertyTweener {
    /**
     * Keys are weak, so a discarded view drops its entry. The animator holds the view only weakly,
     * so the entry does not keep its own key alive.
     */
    private WeakHashMap<View, HashMap<String, Object>> states;

    protected abstract float readProperty(View view);

    protected abstract void writeProperty(View view, float value);

    protected abstract Animator createAnimator(View view, float fromProgress, float toProgress);


    public ViewPropertyTweener() {
        states = new WeakHashMap<>();
    }

    // region 获取属性

    /**
     * 得到View的属性值
     * 注意：如果View的属性正在动画过程中，这里返回的是动画进行中的属性值，而不是目标属性值
     *
     * @param view 目标View
     * @return 属性值
     */
    public float getValue(View view) {
        // Reads the live value, including values mid-animation.
        return readProperty(view);
    }

    /**
     * 设置View的属性
     * 注意：指定的属性值将立即设置到View，中断原有的属性动画
     *
     * @param view  目标View
     * @param value 要设置的属性值
     */
    public void setValue(View view, float value) {
        HashMap<String, Object> state = states.get(view);
        if (state != null) {
            // With the target dropped, getTarget falls back to the value written below.
            state.remove("target");

            Object animator = state.remove("animator");
            // cancel stops further update callbacks, so no later animation frame overwrites the
            // value written next.
            if ((animator instanceof Animator) && ((Animator) animator).isRunning()) {
                // 立即停止正在进行的属性动画
                ((Animator) animator).cancel();
            }
        }

        writeProperty(view, value);
    }

    // endregion

    // region 动画

    /**
     * 获取View的目标属性值
     * 可用于视图正在进行属性动画时，提前获取属性动画的目标值
     *
     * @param view 目标View
     * @return 目标属性值
     */
    public float getTarget(View view) {
        // Returns the recorded target even after its animation has ended, since only setValue
        // removes it; otherwise returns the live value.
        HashMap<String, Object> state = states.get(view);
        if (state != null) {
            Object target = state.get("target");
            if (target instanceof Float) {
                return (Float) target;
            }
        }
        return readProperty(view);
    }

    /**
     * 开始执行属性值动画
     *
     * @param view  目标View
     * @param value 目标属性值
     */
    public void animateTo(View view, float value) {
        // The start value is read before any running animator is canceled, so a redirected
        // animation continues from the value the view shows now.
        float cur = readProperty(view);

        HashMap<String, Object> state = states.get(view);
        // A view without state only gets an entry when there is something to animate.
        if (state == null) {
            if (cur == value) {
                return;
            }
            state = new HashMap<>();
            states.put(view, state);
        } else {
            // 如果状态正在指向指定的目标属性，则不会进行任何处理，动画继续
            Object target = state.get("target");
            // With a recorded target, a repeat request for that target is ignored even if the
            // animation has finished; without one, the live value decides.
            if (target instanceof Float) {
                if ((Float) target == value) {
                    return;
                }
            } else {
                if (cur == value) {
                    return;
                }
            }

            // 否则停止现有的动画，准备开始新的动画
            Object animator = state.get("animator");
            if ((animator instanceof Animator) && ((Animator) animator).isRunning()) {
                ((Animator) animator).cancel();
            }
        }

        // The new animator and its target replace the old entries.
        Animator animator = createAnimator(view, cur, value);
        animator.start();

        state.put("animator", animator);
        state.put("target", value);
    }

    // endregion

    // region 内置变换类型

    public static class TranslationXTweener extends SimpleViewTweener {
        /**
         * Type code 1 selects translation x in SimpleViewTweener.
         */
        public TranslationXTweener() {
            super(1);
        }
    }

    public static class AlphaTweener extends SimpleViewTweener {
        /**
         * Type code 3 selects alpha in SimpleViewTweener.
         */
        public AlphaTweener() {
            super(3);
        }
    }

    // endregion

    // region 动画工具类

    public abstract static class AnimatorTweener extends ViewPropertyTweener {
        @Override
        protected final Animator createAnimator(View view, float fromProgress, float toProgress) {
            // Final, so every AnimatorTweener animates through a ValueTweenAnimator configured by
            // computeDuration and createInterpolator.
            return new ValueTweenAnimator(view, fromProgress, toProgress);
        }

        protected abstract long computeDuration(View view, float fromProgress, float toProgress);

        protected abstract TimeInterpolator createInterpolator(View view, float fromProgress, float toProgress);


        private class ValueTweenAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
            /**
             * Weak, so a running animation does not keep a removed view alive; updates after the
             * view is collected are skipped.
             */
            private WeakReference<View> viewRef;

            private ValueTweenAnimator(View view, float fromProgress, float toProgress) {
                viewRef = new WeakReference<>(view);

                setFloatValues(fromProgress, toProgress);
                addUpdateListener(this);

                setDuration(computeDuration(view, fromProgress, toProgress));
                setInterpolator(createInterpolator(view, fromProgress, toProgress));
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                View view = viewRef.get();
                if (view != null) {
                    Object value = animator.getAnimatedValue();
                    if (value instanceof Float) {
                        writeProperty(view, (Float) value);
                    }
                }
            }
        }
    }

    // endregion

    // region SimpleViewTweener

    private static class SimpleViewTweener extends AnimatorTweener {
        /**
         * Type codes passed in by the public subclasses.
         */
        private final static int TYPE_TRANSLATION_X = 0x00000001;
        private final static int TYPE_TRANSLATION_Y = 0x00000002;
        private final static int TYPE_TRANSLATION_ALPHA = 0x00000003;
        private final static int TYPE_SCALE = 0x00000004;
        private final static int TYPE_ROTATION = 0x00000005;


        private int type;

        public SimpleViewTweener(int type) {
            this.type = type;
        }

        @Override
        protected final float readProperty(View view) {
            switch (type) {
                case TYPE_TRANSLATION_X:
                    return view.getTranslationX();
                case TYPE_TRANSLATION_Y:
                    return view.getTranslationY();
                case TYPE_TRANSLATION_ALPHA:
                    return view.getAlpha();
                case TYPE_SCALE:
                    // Scale reads as the mean of both axes (1 and 0.5 give 0.75), and a write sets
                    // both axes to the same value.
                    return (view.getScaleX() + view.getScaleY()) / 2f;
                case TYPE_ROTATION:
                    return view.getRotation();
                default:
                    break;
            }

            // An unknown type reads as 0, writes nothing and gets a 0 ms duration.
            return 0;
        }

        @Override
        protected final void writeProperty(View view, float value) {
            switch (type) {
                case TYPE_TRANSLATION_X:
                    view.setTranslationX(value);
                    break;
                case TYPE_TRANSLATION_Y:
                    view.setTranslationY(value);
                    break;
                case TYPE_TRANSLATION_ALPHA:
                    view.setAlpha(value);
                    break;
                case TYPE_SCALE:
                    view.setScaleX(value);
                    view.setScaleY(value);
                    break;
                case TYPE_ROTATION:
                    view.setRotation(value);
                    break;
                default:
                    break;
            }

            // Off by default; a subclass can override needsInvalidate to redraw after each write.
            if (needsInvalidate()) {
                // 需要时主动刷新视图
                view.invalidate();
            }
        }

        @Override
        protected long computeDuration(View view, float fromProgress, float toProgress) {
            switch (type) {
                case TYPE_TRANSLATION_X:
                    // A full screen width or height takes 300 ms, so 540 px on a 1080 px wide
                    // screen takes 150 ms. Alpha and scale take 300 ms per unit and rotation 300
                    // ms per full turn. The cast truncates, so very small changes get 0 ms.
                    return (long) (Math.abs(fromProgress - toProgress) * 300f /
                            view.getContext().getResources().getDisplayMetrics().widthPixels);
                case TYPE_TRANSLATION_Y:
                    return (long) (Math.abs(fromProgress - toProgress) * 300f /
                            view.getContext().getResources().getDisplayMetrics().heightPixels);
                case TYPE_TRANSLATION_ALPHA:
                    return (long) (Math.abs(fromProgress - toProgress) * 300f);
                case TYPE_SCALE:
                    return (long) (Math.abs(fromProgress - toProgress) * 300f);
                case TYPE_ROTATION:
                    return (long) (Math.abs(fromProgress - toProgress) * 300f / 360F);
                default:
                    break;
            }

            return 0;
        }

        @Override
        protected TimeInterpolator createInterpolator(View view, float fromProgress, float toProgress) {
            // A null interpolator gives ValueAnimator linear timing.
            return null;
        }

        protected boolean needsInvalidate() {
            return false;
        }
    }

    // endregion
}
