/*
 * Changes one child's vertical bias by copying the layout's current constraints, editing that copy
 * and applying it back to the same layout.
 */
package com.jalnelix.sword.common.util;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;

public class ConstraintLayoutUtil {

    public static void setVerticalBias(ConstraintLayout parent, int id, float bias) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parent);
        constraintSet.setVerticalBias(id, bias);
        constraintSet.applyTo(parent);
    }
}
