/*
 * Lets a view report a logical parent that differs from its real one. ViewParentResolver prefers
 * that answer, falls back to getParent, and returns null for a null view.
 */
package com.jalnelix.android.lib.keyboard.view.input.base;

import android.view.View;
import android.view.ViewParent;

public interface ViewParentProvider {

    ViewParent getViewParent();

    class ViewParentResolver {

        public static ViewParent resolve(View view) {
            if (view == null) {
                return null;
            }
            if (view instanceof ViewParentProvider) {
                return ((ViewParentProvider) view).getViewParent();
            }
            return view.getParent();
        }

    }

}
