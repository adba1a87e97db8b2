/*
 * Provides a shared scale type that always applies Fresco's focus-crop transform, forwarding the
 * parent rect, child size and focus point while ignoring the precomputed scaleX and scaleY.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class FocusCropScaleType extends ScalingUtils.AbstractScaleType {

     public static final FocusCropScaleType INSTANCE = new FocusCropScaleType();

    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
        ScalingUtils.ScaleType.FOCUS_CROP.getTransform(outTransform, parentRect, childWidth, childHeight, focusX, focusY);
    }

}
