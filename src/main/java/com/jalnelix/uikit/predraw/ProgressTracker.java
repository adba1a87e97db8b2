/*
 * Animates a progress value between 0 and 1 toward a target, one step per draw. setTarget
 * invalidates the view, the view's draw calls step(), and step posts another invalidate until the
 * value arrives. Each step moves by updater.computeStep times the elapsed milliseconds (after
 * mapElapsed) and hands the new value to updater.applyValue, while setProgress jumps there at
 * once.
 */
package com.jalnelix.uikit.predraw;

import android.view.View;
import android.view.animation.AnimationUtils;

public class ProgressTracker {
    public interface ProgressUpdater {
        void applyValue(View view, float progress);

        float computeStep(float fromProgress, float toProgress);
    }


    private ProgressUpdater updater;
    private View view;

    private float progress;
    private float target;

    /**
     * True while no animation is in flight. The first step after that only stamps the frame time,
     * so movement starts on the following frame with a real elapsed time.
     */
    private boolean settled = true;
    private long lastFrameTime = 0;


    public ProgressTracker(ProgressUpdater updater, View view, float progress) {
        // Out-of-range input, including the -1 from the two-argument constructor, starts at 0.
        if (progress < 0 || progress > 1) {
            progress = 0.0f;
        }
        this.updater = updater;
        this.view = view;
        this.progress = progress;
        this.target = progress;
    }

    public ProgressTracker(ProgressUpdater updater, View view) {
        this(updater, view, -1);
    }


    public void applyProgress() {
        updater.applyValue(view, progress);
    }

    // region 外部访问

    /**
     * 得到当前完成度
     *
     * @return 当前完成度
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 设置当前完成度
     *
     * @param progress 当前完成度
     */
    public void setProgress(float progress) {
        // Out-of-range values are ignored silently, as in setTarget; a jump also ends any
        // animation.
        if (progress < 0 || progress > 1) {
            return;
        }
        target = progress;
        this.progress = progress;
        settled = true;

        updater.applyValue(view, this.progress);
    }

    /**
     * 得到完成动画的目标完成度
     * 可以根据目标完成度，取得收起/展开动画，避免动画方向紊乱
     *
     * @return 目标完成度
     */
    public float getTarget() {
        return target;
    }

    /**
     * 以动画形式设置当前完成度
     *
     * @param target 目标完成度
     */
    public void setTarget(float target) {
        if (target < 0 || target > 1) {
            return;
        }
        this.target = target;

        if (progress != this.target) {
            view.invalidate();
        } else {
            settled = true;
        }
    }

    /**
     * 即时动画计算帧
     * 外部应当在View#draw()中调用
     */
    public void step() {
        if (progress != target) {
            if (settled) {
                lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
                settled = false;
            } else {
                long frameTime = AnimationUtils.currentAnimationTimeMillis();

                long dt = frameTime - lastFrameTime;
                // A frame with no clock advance skips the update.
                if (dt > 0) {
                    // 动画帧变化时，才重新计算自身的状态
                    lastFrameTime += dt;
                    dt = mapElapsed(dt);

                    // computeStep is a rate per millisecond: 0.002 over a 16 ms frame gives 0.032,
                    // so 0.5 heading for 1 becomes 0.532.
                    float dp = updater.computeStep(progress, target) * (float) dt;
                    if (progress < target) {
                        progress += dp;

                        // An overshoot is clamped to the target, which also ends the animation.
                        if (progress >= target) {
                            progress = target;
                            settled = true;
                        }
                    } else {
                        progress -= dp;

                        if (progress <= target) {
                            progress = target;
                            settled = true;
                        }
                    }

                    updater.applyValue(view, progress);
                }
            }

            // Still posted on the frame that reaches the target; the next step then finds nothing
            // to do.
            view.postInvalidate();
        }
    }

    // endregion

    // region 扩展接口

    protected long mapElapsed(long elapsed) {
        return elapsed;
    }

    // endregion
}
