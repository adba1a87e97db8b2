/*
 * Setters return the controller so calls can be chained after bindTarget; each isDpValue flag says
 * whether its sizes are in dp or in pixels.
 */
package com.jalnelix.sword.keyboard.view.badge;

import android.view.View;

/**
 * A badge (a dot or a count) drawn at the top-right corner of a bound view.
 */
public interface BadgeController {
    BadgeController bindTarget(View target);

    BadgeController setBadgePadding(float padding, boolean isDpValue);

    BadgeController setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /**
     * 0 hides the badge, a negative number shows a plain dot, a positive one shows the count.
     */
    BadgeController setBadgeNumber(int number);

    void hide();
}
