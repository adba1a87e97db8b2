/*
 * Damped-spring integrator. Each step accelerates toward the target by tension times the distance
 * and slows by friction times the velocity. Velocity is kept on the object between steps.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

/**
 * 阻尼弹簧：每一步按 tension 拉向目标、按 friction 减速，用于甩动和回弹动画
 */
public class FlingAnimator {

    private double tension;
    private double friction;
    /**
     * Carries over from one step to the next. A new animation starts from whatever is left unless
     * setVelocity is called first.
     */
    private double velocity;

    public FlingAnimator(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    /**
     * 从 position 向 target 前进 dt 秒，返回新位置
     */
    public double step(double position, double target, double dt) {
        // Velocity is updated before position, and the new velocity moves the position. With
        // tension 100, friction 10, position 0, target 1, velocity 0 and dt 0.01, velocity becomes
        // 1 and the return value is 0.01.
        velocity += (tension * (target - position) - friction * velocity) * dt;
        return position + velocity * dt;
    }

    public double getTension() {
        return tension;
    }

    public void setTension(double tension) {
        this.tension = tension;
    }

    public double getFriction() {
        return friction;
    }

    public void setFriction(double friction) {
        this.friction = friction;
    }

    public double getVelocity() {
        return velocity;
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
    }
}
