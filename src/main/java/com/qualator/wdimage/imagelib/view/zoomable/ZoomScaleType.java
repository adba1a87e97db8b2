/*
 * Base for scale types driven by a ZoomableController: the view hands each one its controller, and
 * subclasses report the image bounds and the pre-zoom base matrix that the view needs for gestures
 * and tile mapping.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ScalingUtils;

public abstract class ZoomScaleType extends ScalingUtils.AbstractScaleType implements ScalingUtils.StatefulScaleType{

    private ZoomableController gestureHelper;

    public void setGestureHelper(ZoomableController gestureHelper) {
        this.gestureHelper = gestureHelper;
    }

    public ZoomableController getGestureHelper() {
        return gestureHelper;
    }

    public abstract RectF getImageBounds(RectF reusedRect);

    public abstract Matrix getBaseMatrix(Matrix output);

    public abstract void resetState();

}
