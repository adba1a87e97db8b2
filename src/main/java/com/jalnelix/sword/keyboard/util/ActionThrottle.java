/*
 * Rate-limits an action by rejecting calls that arrive too soon after the last accepted one.
 */
package com.jalnelix.sword.keyboard.util;

import android.view.animation.AnimationUtils;

public class ActionThrottle {
    private long lastTriggerTime = Long.MIN_VALUE;

    /**
     * @param delay 两次限制操作之间的最小间隔
     * @return 是否可以操作
     */
    public boolean tryAcquire(long delay) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        // With last 1000 and delay 300, a call is rejected at 1300 and accepted at 1301; a delay
        // of 0 or less always passes.
        if (delay > 0 && lastTriggerTime + delay >= now) {
            return false;
        }
        lastTriggerTime = now;
        return true;
    }
}
