/*
 * Defines what a video render surface must offer, and carries a helper that sizes such a view. A
 * render view reports its Android view and accepts the video size, rotation and sample aspect
 * ratio. It notifies RenderCallback listeners as its surface is created, changed and destroyed,
 * and each callback's RenderHolder can bind that surface to an IMediaPlayer. AspectRatioMeasurer
 * keeps the latest geometry and aspect mode, so its setters must run before measure, and the
 * getters return what the last measure stored.
 */
package com.jalnelix.android.lib.vdplayer;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * @desc 渲染View需要满足的一组接口
 */

public interface RenderView {


    View getView();


    /**
     * Stateful calculator for onMeasure: the owning view feeds it geometry, calls measure with its
     * own specs, then applies getMeasuredWidth and getMeasuredHeight.
     */
    class AspectRatioMeasurer {
        private WeakReference<View> view;
        /**
         * Starts at 0. Mode 3 passes the specs through unchanged. When both specs are AT_MOST, 0
         * fits inside the box, 1 fills it, 4 and 5 fit at 16:9 and 4:3, and any other value fits
         * without growing past the video size; other spec combinations ignore the mode.
         */
        private int aspectMode = 0;

        private int videoWidth;
        private int videoHeight;
        private int sarNum;
        private int sarDen;
        private int videoRotation;

        private int measuredWidth;
        private int measuredHeight;

        public AspectRatioMeasurer(View view) {
            this.view = new WeakReference<View>(view);
        }

        public void setVideoSize(int videoWidth, int videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }

        public void setSampleAspectRatio(int sarNum, int sarDen) {
            this.sarNum = sarNum;
            this.sarDen = sarDen;
        }

        public void setRotation(int videoRotation) {
            this.videoRotation = videoRotation;
        }

        /**
         * With no video size yet, the result is each spec's default size; otherwise the branch
         * depends on the spec modes, and integer arithmetic truncates every derived side.
         */
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            // For a quarter-turn rotation the specs are swapped, so the video's own width is
            // measured against the space that will appear as height once the picture is rotated.
            if (videoRotation == 90 || videoRotation == 270) {
                int tempSpec = widthMeasureSpec;
                widthMeasureSpec = heightMeasureSpec;
                heightMeasureSpec = tempSpec;
            }


            // These defaults stand while the video size is unknown: an AT_MOST or EXACTLY spec
            // gives its size, and an UNSPECIFIED spec gives the video dimension as it stands.
            int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
            int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
            if (aspectMode == 3) {
                // match parent: take the given specs as they are
                width = widthMeasureSpec;
                height = heightMeasureSpec;
            } else if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
                if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                    width = widthSpecSize;
                    height = heightSpecSize;

                    // Ratio of the available box; it is compared with displayAspectRatio to decide
                    // which side limits the picture.
                    float specAspectRatio = (float) width / (float) height;
                    float displayAspectRatio;
                    switch (aspectMode) {
                        case 4: // 16:9
                            displayAspectRatio = 16.0f / 9.0f;
                            // Fixed ratios are inverted for rotated video because the specs were
                            // swapped above.
                            if (videoRotation == 90 || videoRotation == 270)
                                displayAspectRatio = 1.0f / displayAspectRatio;
                            break;
                        case 5: // 4:3
                            displayAspectRatio = 4.0f / 3.0f;
                            if (videoRotation == 90 || videoRotation == 270)
                                displayAspectRatio = 1.0f / displayAspectRatio;
                            break;
                        default:
                            // Native ratio, scaled by the sample aspect ratio when both of its
                            // parts are positive: 720x576 with SAR 16:15 gives 1.25 × 16 / 15 ≈
                            // 1.333.
                            displayAspectRatio = (float) videoWidth / (float) videoHeight;
                            if (sarNum > 0 && sarDen > 0)
                                displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                            break;
                    }
                    // Example: a 1280x720 video with SAR 1:1 in an AT_MOST 1080x1920 box gives
                    // 1.778 > 0.5625, so shouldBeWider is true. Mode 0 then yields 1080x607, mode
                    // 1 yields 3413x1920, and the default rule yields min(1280, 1080) = 1080 by
                    // 607.
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                    switch (aspectMode) {
                        case 0: // fit parent
                        case 4:
                        case 5:
                            if (shouldBeWider) {
                                // too wide, fix width
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            } else {
                                // too high, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        // Fill keeps the ratio by fixing the shorter-fitting side, so the other
                        // side comes out larger than its spec size.
                        case 1: // fill parent
                            if (shouldBeWider) {
                                // not high enough, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            } else {
                                // not wide enough, fix width
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            }
                            break;
                        // Same choice as fit, but each fixed side is also capped at the video's
                        // own dimension, so a small video is not scaled up.
                        default:
                            if (shouldBeWider) {
                                // too wide, fix width
                                width = Math.min(videoWidth, widthSpecSize);
                                height = (int) (width / displayAspectRatio);
                            } else {
                                // too high, fix height
                                height = Math.min(videoHeight, heightSpecSize);
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // the size is fixed
                    width = widthSpecSize;
                    // The cross-multiplied comparisons below trim whichever side is too long for
                    // the video ratio, in integers. For example, a 1000x1000 box with a 1920x1080
                    // video compares 1,920,000 > 1,080,000 and sets height to 1000 × 1080 / 1920 =
                    // 562.
                    height = heightSpecSize;
                    // adjust size based on aspect ratio
                    if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    width = widthSpecSize;
                    // Example: width 1080 with a 1920x1080 video gives height 1080 × 1080 / 1920 =
                    // 607, which is capped only under an AT_MOST height.
                    height = width * videoHeight / videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        width = widthSpecSize;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    width = videoWidth;
                    height = videoHeight;
                    // Each cap rescales the other side from the video ratio. Width is checked
                    // after height, so a size that passed the height cap can still be narrowed.
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // too tall, decrease both width and height
                        height = heightSpecSize;
                        width = height * videoWidth / videoHeight;
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // too wide, decrease both width and height
                        width = widthSpecSize;
                        height = width * videoHeight / videoWidth;
                    }
                }
            } else {
                // no size yet, just adopt the given spec sizes
            }

            // Only stored here; the getters return these values until the next measure.
            measuredWidth = width;
            measuredHeight = height;
        }

        public int getMeasuredWidth() {
            return measuredWidth;
        }

        public int getMeasuredHeight() {
            return measuredHeight;
        }

        /**
         * Takes effect on the next measure call.
         */
        public void setAspectMode(int aspectMode) {
            this.aspectMode = aspectMode;
        }
    }





    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int degree);

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    boolean isValid();

    boolean shouldWaitForResize();

    /**
     * Lifecycle of the drawing surface. Each call carries the RenderHolder that can attach the
     * surface to a player, plus the current size, and on change a format value.
     */
    interface RenderCallback {
        void onSurfaceCreated(RenderHolder holder, int width, int height);
        void onSurfaceChanged(RenderHolder holder, int format, int width, int height);
        void onSurfaceDestroyed(RenderHolder holder);
    }

    interface RenderHolder {
        void bindToMediaPlayer(tv.danmaku.ijk.media.player.IMediaPlayer mp);
        RenderView getRenderView();
    }
}
