/*
 * Enlarges a view's touchable area by installing a TouchDelegate on its parent once layout has
 * run.
 */
package com.jalnelix.login.ui.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Widens a small view's touch area through its parent, in pixels on each side.
 */
public class ViewStyleUtil {

    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        // With no parent there is nothing to attach a delegate to, so the call does nothing.
        if (parent == null) {
            return;
        }
        // Posted so that getHitRect runs after the pending layout, when the bounds are known. For
        // example, a 20x20 hit rect at 100,100 grown by 10 on each side becomes 90,90 to 130,130.
        // A parent holds only one delegate, so a later call for another child of the same parent
        // replaces it.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= left;
                bounds.top -= top;
                bounds.right += right;
                bounds.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
