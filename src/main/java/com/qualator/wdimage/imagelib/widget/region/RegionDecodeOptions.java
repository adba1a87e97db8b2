/*
 * Carries a focus point and target size on top of the normal decode options. PooledBitmapDecoder
 * reads them to choose which part of the image to decode. The nested builder copies all settings
 * from existing options, adds the region fields, and always builds a RegionDecodeOptions.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.os.Build;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;

public class RegionDecodeOptions  extends ImageDecodeOptions {

    private final ImageDecodeOptions baseOptions;
    /**
     * Focus values are fractions of the image width and height; the builder defaults both to 0.5,
     * the centre.
     */
    private final float focusX;
    private final float focusY;
    /**
     * The target dimensions only give the crop's aspect ratio; when either is 0 (the default), no
     * crop is applied.
     */
    private final int targetWidth;
    private final int targetHeight;

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public RegionDecodeOptions(RegionDecodeOptionsBuilder builder){
        super(builder);
        this.baseOptions = builder.baseOptions;
        this.focusX = builder.focusX;
        this.focusY = builder.focusY;
        this.targetWidth = builder.targetWidth;
        this.targetHeight = builder.targetHeight;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        // Focus values enter the hash at a precision of 0.01, so for example 0.501 and 0.509 both
        // contribute 50.
        hashCode = hashCode * 31 + (int)(100 * focusX);
        hashCode = hashCode * 31 + (int)(100 * focusY);
        hashCode = hashCode * 31 + targetWidth;
        hashCode = hashCode * 31 + targetHeight;
        return hashCode;
    }


    public static class RegionDecodeOptionsBuilder extends ImageDecodeOptionsBuilder {

        private ImageDecodeOptions baseOptions;

        private float focusX = 0.5f;
        private float focusY = 0.5f;
        private int targetWidth;
        private int targetHeight;

        /**
         * setFrom copies every standard option from baseOptions, so only the region fields need to
         * be set afterwards.
         */
        public RegionDecodeOptionsBuilder(ImageDecodeOptions baseOptions){
            this.baseOptions = baseOptions;
            if (baseOptions != null) {
                setFrom(baseOptions);
            }
        }

        public RegionDecodeOptionsBuilder setFocusX(float fx) {
            this.focusX = fx;
            return this;
        }

        public RegionDecodeOptionsBuilder setFocusY(float fy) {
            this.focusY = fy;
            return this;
        }

        public RegionDecodeOptionsBuilder setTargetWidth(int width) {
            this.targetWidth = width;
            return this;
        }

        public RegionDecodeOptionsBuilder setTargetHeight(int targetHeight) {
            this.targetHeight = targetHeight;
            return this;
        }

        @Deprecated
        @Override
        public ImageDecodeOptions build() {
            return this.buildRegionOptions();
        }

        public RegionDecodeOptions buildRegionOptions(){
            return new RegionDecodeOptions(this);
        }
    }
}
