/*
 * A zoomable scale type that lays the image out by fit-center, or by Fresco's focus crop when
 * focusCrop is on, and then appends the gesture controller's draw matrix. getTransformImpl records
 * the image size and the base matrix before zoom, and getImageBounds and getBaseMatrix report
 * them. resetState clears both and resets the controller.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class FocusCropZoomScaleType extends ZoomScaleType {

    private int imageWidth;
    private int imageHeight;
    private Matrix transformMatrix = new Matrix();
    private boolean focusCrop = false;

    public void setFocusCrop(boolean focusCrop) {
        // Only a real change resets the gesture state and the cached size, so repeated calls with
        // the same value keep the current zoom.
        if (this.focusCrop != focusCrop) {
            this.focusCrop = focusCrop;
            resetState();
        }
    }

    @Override
    public void resetState() {
        if(null != getGestureHelper()){
            getGestureHelper().reset();
        }
        imageWidth = imageHeight = 0;
        transformMatrix.reset();
    }

    @Override
    public RectF getImageBounds(RectF bounds) {
        bounds.set(0, 0, imageWidth, imageHeight);
        return bounds;
    }

    @Override
    public Matrix getBaseMatrix(Matrix output) {
        output.set(transformMatrix);
        return output;
    }

    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect, int width, int height, float focusX, float focusY, float scaleX, float scaleY) {
        imageWidth = width;
        imageHeight = height;
        FIT_CENTER.getTransform(outTransform, parentRect, width, height, focusX, focusY);
        if(focusCrop){
            // The focus-crop transform replaces the fit-center matrix written just above rather
            // than composing with it.
            FOCUS_CROP.getTransform(outTransform, parentRect, width, height, focusX, focusY);
        }
        // Saved before the zoom is added so getBaseMatrix returns the base transform only.
        transformMatrix.set(outTransform);
        ZoomableController helper = getGestureHelper();
        if (null != helper && null != helper.getDrawMatrix()) {
            outTransform.postConcat(helper.getDrawMatrix());
        }
    }

    @Override
    public Object getState() {
        return null;
    }
}
