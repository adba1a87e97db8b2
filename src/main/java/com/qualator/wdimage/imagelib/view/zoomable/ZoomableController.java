/*
 * ZoomableController turns touch gestures on an image into a draw matrix that is applied after a
 * base matrix supplied by the ViewDelegate. Touch events feed a GestureDetector and a
 * ScaleGestureDetector. Drags and pinches change drawMatrix directly, while flings and double taps
 * only set velocities on three FlingAnimator instances. stepAnimation, called once per frame with
 * the elapsed time, integrates those velocities in fixed 1 ms steps, pulls the image back over the
 * limit rect and springs the scale back into the delegate's range. All geometry is re-read from
 * the delegate into shared scratch rectangles on each call.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.app.Application;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import com.qualator.wdimage.imagelib.util.GeometryUtil;

public class ZoomableController {
    /**
     * Required delegate that supplies every rectangle, the base matrix and the scale limits, and
     * receives invalidate and intercept requests; the constructor rejects null because nearly
     * every method dereferences it.
     */
    private ViewDelegate view;
    private ScaleGestureDetector scaleDetector;
    /**
     * baseMatrix is rebuilt by the delegate on each getBaseDisplayRect call. drawMatrix holds only
     * the user's pans and zooms and is applied after it, so resetting drawMatrix to identity puts
     * the image back at its base placement.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    /**
     * The X and Y animators drive the pan offset in pixels and the zoom animator drives the scale
     * value; stopAnimations zeroes all three together on each new touch.
     */
    private FlingAnimator scrollerX;
    private FlingAnimator scrollerY;
    private FlingAnimator scrollerZoom;
    private Context context;
    /**
     * Zoom focus as a fraction of the display rect's width and height, clamped to 0..1 by the
     * gesture listeners; stopAnimations sets both to -1, which clampRatio turns into the centre.
     */
    private double pivotX;
    private double pivotY;
    private int frameCount;
    /**
     * Rotation in degrees, converted to radians before it is passed to GeometryUtil.
     */
    private float rotation;
    /**
     * Scratch rectangles reused by every frame and gesture. Helpers such as getScale overwrite
     * imageRect and displayRect, so a value read before such a call can change after it.
     */
    private RectF viewRect = new RectF();
    private RectF imageRect = new RectF();
    private RectF limitRect = new RectF();
    private RectF tempRect = new RectF();
    private RectF displayRect = new RectF();
    /**
     * Rotated image corners in display space, and the limit rect's corners in order top-left,
     * top-right, bottom-right, bottom-left; both are refilled on each animation step.
     */
    private PointF[] imageCorners = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
    private PointF[] boundCorners = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
    private PointF intersectPoint = new PointF();
    float[] matrixValues = new float[9];
    /**
     * True from ACTION_DOWN until ACTION_UP or CANCEL; stepAnimation does nothing while it is set,
     * so a finger on the screen freezes all animation.
     */
    private boolean touching;
    /**
     * Elapsed seconds not yet used by the 1 ms integration steps; any remainder below 0.001
     * carries into the next frame.
     */
    private double timeAccumulator = 0.0D;
    private GestureDetector gestureDetector;
    /**
     * Set when an action other than down, move, up or cancel arrives during the current gesture,
     * such as a second pointer going down, and cleared on ACTION_DOWN; onScroll passes it to the
     * parent intercept request.
     */
    private boolean otherAction = false;
    /**
     * -1 marks the display density as not yet read; density() loads it once and caches it.
     */
    private double density = -1.0D;

    private LongPressListener longPressListener;
    private TapListener tapListener;

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Fails fast on a null delegate, then builds the detectors and animators that every touch and
     * animation call relies on.
     */
    public ZoomableController(Context context, ViewDelegate view) {
        if (view == null) {
            throw new IllegalArgumentException("ViewDelegate must not be null");
        } else {
            this.view = view;
            this.initialize(context);
        }
    }

    public Matrix getDrawMatrix() {
        return this.drawMatrix;
    }

    public float getRotation() {
        return this.rotation;
    }

    /**
     * Returns 1 until the delegate reports an image with positive width and height. Otherwise it
     * measures the current display rect against the raw image size, passing the rotation in
     * radians. As a side effect it refreshes imageRect and displayRect, and through getDisplayRect
     * also viewRect, limitRect and baseMatrix.
     */
    public float getScale() {
        if (!this.hasValidSize()) {
            return 1.0F;
        } else {
            this.view.getImageRect(this.imageRect);
            this.getDisplayRect(this.displayRect);
            return (float) GeometryUtil.computeScale(this.imageRect, this.displayRect, this.getRotation() / 180.0F * 3.141592653589793D);
        }
    }

    /**
     * Pulls fresh view, image and limit rects from the delegate and lets it rebuild baseMatrix,
     * then maps an origin-anchored rect of the image's size through that matrix. For a 1000x500
     * image and a base matrix that scales by 0.5 and shifts down by 100, the result is
     * 0,100,500,350.
     */
    public RectF getBaseDisplayRect(RectF outRect) {
        this.view.getViewRect(this.viewRect);
        this.view.getImageRect(this.imageRect);
        this.view.getLimitRect(this.limitRect);
        this.view.getBaseMatrix(this.viewRect, this.imageRect, this.limitRect, this.baseMatrix);
        outRect.set(0.0F, 0.0F, this.imageRect.width(), this.imageRect.height());
        this.baseMatrix.mapRect(outRect);
        return outRect;
    }

    /**
     * Applies the base placement first and then the user's drawMatrix, giving where the image
     * currently sits on screen.
     */
    public RectF getDisplayRect(RectF outRect) {
        this.getBaseDisplayRect(outRect);
        this.getDrawMatrix().mapRect(outRect);
        return outRect;
    }

    public FlingAnimator getScrollerX() {
        return this.scrollerX;
    }

    public FlingAnimator getScrollerY() {
        return this.scrollerY;
    }

    /**
     * Returns false without feeding the detectors when the image has no size, so the event is left
     * unconsumed.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.hasValidSize()) {
            return false;
        } else {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch halts flings and zoom springs, resets the pivot and asks the
                    // parent not to intercept until onScroll decides otherwise; execution then
                    // falls through to the MOVE break.
                    this.touching = true;
                    this.otherAction = false;
                    this.stopAnimations();
                    this.view.requestDisallowInterceptTouchEvent(true);
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lets stepAnimation resume, releases the parent and requests a redraw.
                    this.touching = false;
                    this.view.requestDisallowInterceptTouchEvent(false);
                    this.view.invalidate();
                    break;
                default:
                    // Any other action code marks the gesture as involving more than a plain
                    // single-pointer drag.
                    this.otherAction = true;
            }

            // The non-short-circuit | feeds both detectors on every event, so pinch tracking and
            // scroll or tap tracking each see the full event stream even when the other reports it
            // handled.
            return this.gestureDetector.onTouchEvent(motionEvent) | this.scaleDetector.onTouchEvent(motionEvent);
        }
    }

    /**
     * Sets the zoom velocity to friction times the gap, signed toward the target. If getFriction
     * returned 16, with the scale at 1 and a zoom of 2 the velocity would be 16. stepAnimation
     * then integrates it, using tension 0 while the scale is inside the allowed range.
     */
    public void flingZoomTo(float zoom) {
        this.scrollerZoom.setVelocity(-this.scrollerZoom.getFriction() * (double) (this.getScale() - zoom));
    }

    /**
     * Stops all motion and returns rotation and drawMatrix to identity, leaving the image at its
     * base placement.
     */
    public void reset() {
        this.stopAnimations();
        this.rotation = 0.0F;
        this.frameCount = 0;
        this.drawMatrix.reset();
    }

    // Advances the fling and bounce-back animations; returns true while something is still moving.
    public boolean stepAnimation(double frameTime) {
        // Nothing animates while a finger is down or the image has no size. frameTime is in
        // seconds and capped at 0.064, so a 0.1 s stall advances only 64 steps.
        if (!this.touching && this.hasValidSize()) {
            if (frameTime > 0.064D) {
                frameTime = 0.064D;
            }

            this.view.getImageRect(this.imageRect);
            this.view.getViewRect(this.viewRect);
            this.view.getLimitRect(this.limitRect);
            this.getDisplayRect(this.displayRect);
            // Rects of zero width or height leave nothing to fit, so the animation reports itself
            // finished.
            if (this.limitRect.width() == 0.0F || this.displayRect.width() == 0.0F || this.limitRect.height() == 0.0F || this.displayRect.height() == 0.0F) {
                return false;
            } else {
                this.timeAccumulator += frameTime;
                // Less than 1 ms has built up, so no step runs yet; returning true keeps frames
                // coming until one does.
                if (this.timeAccumulator < 0.001D) {
                    return true;
                } else {
                    // Pan friction is restored to 26 on each frame and lowered below only when no
                    // edge correction is needed.
                    this.scrollerX.setFriction(26.0D);
                    this.scrollerY.setFriction(26.0D);
                    this.computeRotatedCorners(this.displayRect, this.imageRect, this.rotation, this.imageCorners);
                    this.boundCorners[0].set(this.limitRect.left, this.limitRect.top);
                    this.boundCorners[1].set(this.limitRect.right, this.limitRect.top);
                    this.boundCorners[2].set(this.limitRect.right, this.limitRect.bottom);
                    this.boundCorners[3].set(this.limitRect.left, this.limitRect.bottom);
                    double offsetY = 0.0D;
                    double offsetX = 0.0D;

                    // Sum how far each limit corner lies outside the matching edge of the rotated image.
                    for (int corner = 0; corner < 4; ++corner) {
                        // Limit corner i is checked against the image edge from corner (i+3)%4 to
                        // corner i, for example corner 0 against the edge from 3 to 0. When
                        // sideOfLine is negative, the vector from the corner's projection on that
                        // edge to the corner is added, building the translation that pulls the
                        // image back over the limit.
                        int edge = corner + 3;
                        PointF boundCorner = this.boundCorners[corner];
                        if (GeometryUtil.sideOfLine(boundCorner, this.imageCorners[edge % 4], this.imageCorners[(edge + 1) % 4]) < 0.0D) {
                            this.intersectPoint = GeometryUtil.projectOntoLine(boundCorner, this.imageCorners[edge % 4], this.imageCorners[(edge + 1) % 4], this.intersectPoint);
                            offsetX += (double) (boundCorner.x - this.intersectPoint.x);
                            offsetY += (double) (boundCorner.y - this.intersectPoint.y);
                        }
                    }

                    // When GeometryUtil.compare reports offsetX as 0 at tolerance 0.5, friction 2
                    // lets a fling coast; otherwise friction 26 damps it while the edge correction
                    // runs.
                    if (GeometryUtil.compare(offsetX, 0.5D) == 0) {
                        this.scrollerX.setFriction(2.0D);
                    }

                    if (GeometryUtil.compare(offsetY, 0.5D) == 0) {
                        this.scrollerY.setFriction(2.0D);
                    }

                    offsetX += 0.0D;
                    offsetY += 0.0D;
                    int steps;
                    // Translations start at zero on each frame, so the loop produces this frame's
                    // delta only.
                    double translateY = 0.0D;
                    double translateX = translateY;

                    // Integrate in fixed 1 ms steps.
                    for (steps = 0; this.timeAccumulator >= 0.001D; ++steps) {
                        // Each step advances both pan animators toward the edge offset by 1 ms.
                        // steps counts them for the zoom loop, so pan and zoom cover the same
                        // time. A 0.0165 s frame gives 16 steps and carries 0.0005 over.
                        this.timeAccumulator -= 0.001D;
                        translateX = this.scrollerX.step(translateX, offsetX, 0.001D);
                        translateY = this.scrollerY.step(translateY, offsetY, 0.001D);
                    }

                    // Once the animator is slow and close to the offset, it is stopped and snapped
                    // exactly onto the offset so no residual drift is left.
                    if (this.isSettled(this.scrollerX, translateX - offsetX, 0.5D)) {
                        this.scrollerX.setVelocity(0.0D);
                        translateX = offsetX;
                    }

                    if (this.isSettled(this.scrollerY, translateY - offsetY, 0.5D)) {
                        this.scrollerY.setVelocity(0.0D);
                        translateY = offsetY;
                    }

                    // Applies this frame's pan in screen pixels, after the existing transform.
                    this.drawMatrix.postTranslate((float) (translateX - 0.0D), (float) (translateY - 0.0D));
                    // getScale re-reads displayRect, so from here on displayRect includes this
                    // frame's pan.
                    double currentScale = (double) this.getScale();
                    double minScale = (double) this.view.getMinScale(this.viewRect, this.imageRect, this.limitRect);
                    double maxScale = (double) this.view.getMaxScale(this.viewRect, this.imageRect, this.limitRect);
                    // A delegate whose max is below its min is treated as allowing the single min
                    // scale.
                    if (maxScale < minScale) {
                        maxScale = minScale;
                    }

                    double startScale = currentScale;
                    double targetScale = minScale;
                    int remainingSteps = steps;

                    // Spring the scale back into [minScale, maxScale].
                    while (remainingSteps > 0) {
                        // Inside the range, tension 0 leaves only the velocity set by flingZoomTo
                        // to move the scale. Outside it, tension 80 springs toward the nearest
                        // bound, so 0.8 with a range of 1 to 4 is pulled toward 1.
                        --remainingSteps;
                        if (currentScale >= minScale && currentScale <= maxScale) {
                            this.scrollerZoom.setTension(0.0D);
                            targetScale = currentScale;
                        } else if (currentScale < minScale) {
                            this.scrollerZoom.setTension(80.0D);
                            targetScale = minScale;
                        } else if (currentScale > maxScale) {
                            this.scrollerZoom.setTension(80.0D);
                            targetScale = maxScale;
                        }

                        currentScale = this.scrollerZoom.step(currentScale, targetScale, 0.001D);
                    }

                    // The remaining gap is multiplied by density times 10 before the settle test.
                    // When settled, the velocity is zeroed and targetScale keeps the bound, so the
                    // scale snaps onto it; otherwise the integrated scale becomes this frame's
                    // target.
                    if (this.isSettled(this.scrollerZoom, (currentScale - targetScale) * this.density() * 10.0D, 1.0E-8D)) {
                        this.scrollerZoom.setVelocity(0.0D);
                    } else {
                        targetScale = currentScale;
                    }

                    // The over-scale limits bound the applied scale even in the middle of a
                    // spring.
                    float minOverScale = this.view.getMinOverScale(this.viewRect, this.imageRect, this.limitRect);
                    float maxOverScale = this.view.getMaxOverScale(this.viewRect, this.imageRect, this.limitRect);
                    if ((double) minOverScale > targetScale) {
                        targetScale = (double) minOverScale;
                    }

                    if ((double) maxOverScale < targetScale) {
                        targetScale = (double) maxOverScale;
                    }

                    // Rescales only when the scale changes this frame, about a focus point kept
                    // inside the display rect.
                    if (GeometryUtil.compare(targetScale - startScale, 1.0E-8D) != 0) {
                        // The pivot from the last pinch or double tap picks the focus; a pivot of
                        // -1 left by a new touch falls back to the centre through clampRatio.
                        double focusX = (double) this.displayRect.left + (double) this.displayRect.width() * this.clampRatio(this.pivotX);
                        double focusY = (double) this.displayRect.top + (double) this.displayRect.height() * this.clampRatio(this.pivotY);
                        if (focusX > (double) this.displayRect.right) {
                            focusX = (double) this.displayRect.right;
                        }

                        if (focusX < (double) this.displayRect.left) {
                            focusX = (double) this.displayRect.left;
                        }

                        if (focusY > (double) this.displayRect.bottom) {
                            focusY = (double) this.displayRect.bottom;
                        }

                        if (focusY < (double) this.displayRect.top) {
                            focusY = (double) this.displayRect.top;
                        }

                        // When growing while the image leaves a horizontal gap inside the limit,
                        // the focus x is recomputed from the display rect instead of the pivot.
                        if (targetScale > startScale && (this.displayRect.left > this.limitRect.left || this.displayRect.right < this.limitRect.right)) {
                            double overflowX = 0.0D;
                            if (this.displayRect.left > this.limitRect.left) {
                                overflowX = 0.0D + (double) (this.displayRect.left - this.limitRect.left);
                            }

                            if (this.displayRect.right < this.limitRect.right) {
                                overflowX += (double) (this.displayRect.right - this.limitRect.right);
                            }

                            overflowX /= (double) this.displayRect.width();
                            if (overflowX > 0.5D) {
                                overflowX = 0.5D;
                            }

                            if (overflowX < 0.5D) {
                                overflowX = 0.5D;
                            }

                            focusX = (double) this.displayRect.left + (double) this.displayRect.width() * (1.0D - overflowX);
                        } else if (targetScale < startScale) {
                            // When shrinking, an image narrower than the limit is scaled about the
                            // limit's centre. Otherwise a gap on one side scales about that limit
                            // edge, which draws the image's edge toward it: scaling by 0.5 about a
                            // limit left of 0 moves a display left of 40 to 20.
                            if (this.displayRect.width() < this.limitRect.width()) {
                                focusX = (double) (this.limitRect.left + this.limitRect.right) / 2.0D;
                            } else if (this.displayRect.left > this.limitRect.left) {
                                focusX = (double) this.limitRect.left;
                            } else if (this.displayRect.right < this.limitRect.right) {
                                focusX = (double) this.limitRect.right;
                            }
                        }

                        // The same focus choice as for x, on the vertical axis.
                        if (targetScale > startScale && (this.displayRect.top > this.limitRect.top || this.displayRect.bottom < this.limitRect.bottom)) {
                            double overflowY = 0.0D;
                            if (this.displayRect.top > this.limitRect.top) {
                                overflowY = 0.0D + (double) (this.displayRect.top - this.limitRect.top);
                            }

                            if (this.displayRect.bottom < this.limitRect.bottom) {
                                overflowY += (double) (this.displayRect.bottom - this.limitRect.bottom);
                            }

                            overflowY /= (double) this.displayRect.height();
                            if (overflowY > 0.5D) {
                                overflowY = 0.5D;
                            }

                            if (overflowY < 0.5D) {
                                overflowY = 0.5D;
                            }

                            focusY = (double) this.displayRect.top + (double) this.displayRect.height() * (1.0D - overflowY);
                        } else if (targetScale < startScale) {
                            if (this.displayRect.height() < this.limitRect.height()) {
                                focusY = (double) (this.limitRect.top + this.limitRect.bottom) / 2.0D;
                            } else if (this.displayRect.top > this.limitRect.top) {
                                focusY = (double) this.limitRect.top;
                            } else if (this.displayRect.bottom < this.limitRect.bottom) {
                                focusY = (double) this.limitRect.bottom;
                            }
                        }

                        // Applies the ratio of new to old scale rather than an absolute value,
                        // because drawMatrix already carries startScale.
                        this.drawMatrix.postScale((float) (targetScale / startScale), (float) (targetScale / startScale), (float) focusX, (float) focusY);
                    }

                    // Keeps animating while either pan animator is off target or moving, or the
                    // scale changed this frame, each judged through GeometryUtil.compare.
                    return GeometryUtil.compare(translateX - offsetX, 0.5D) != 0 || GeometryUtil.compare(this.scrollerX.getVelocity(), 0.5D) != 0 || GeometryUtil.compare(translateY - offsetY, 0.5D) != 0 || GeometryUtil.compare(this.scrollerY.getVelocity(), 0.5D) != 0 || GeometryUtil.compare(targetScale - startScale, 1.0E-8D) != 0;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Settled means the speed is below 0.05 times density, and either the remaining distance is
     * under that same limit or the tension compares as 0 at the given threshold. With density 2,
     * both limits are 0.1.
     */
    private boolean isSettled(FlingAnimator scroller, double remaining, double threshold) {
        return Math.abs(scroller.getVelocity()) < this.density() * 0.05D && (Math.abs(remaining) < this.density() * 0.05D || GeometryUtil.compare(scroller.getTension(), threshold) == 0);
    }

    /**
     * Converts the rotation from degrees to radians and lets GeometryUtil place the image's
     * corners within displayRect.
     */
    private void computeRotatedCorners(RectF displayRect, RectF imageRect, float rotation, PointF[] imageCorners) {
        GeometryUtil.getRotatedCorners(imageRect, displayRect, (float) (rotation / 180.0F * 3.141592653589793D), imageCorners);
    }

    /**
     * Refreshes imageRect as a side effect; an image with zero or negative width or height
     * disables both touch handling and animation.
     */
    private boolean hasValidSize() {
        this.view.getImageRect(this.imageRect);
        return this.imageRect.width() > 0.0F && this.imageRect.height() > 0.0F;
    }

    /**
     * Reads the density lazily from the stored context and caches it after the first call.
     */
    private double density() {
        if (this.density == -1.0D) {
            this.density = (double) this.context.getResources().getDisplayMetrics().density;
        }

        return this.density;
    }

    /**
     * Zeroes all three velocities and marks the pivot unknown, so the next zoom step scales about
     * the centre unless a gesture sets a new pivot.
     */
    private void stopAnimations() {
        this.scrollerX.setVelocity(0.0D);
        this.scrollerY.setVelocity(0.0D);
        this.scrollerZoom.setVelocity(0.0D);
        this.pivotY = -1.0D;
        this.pivotX = -1.0D;
    }

    private void initialize(Context context) {
        // Keeps an Application as it is and otherwise stores its application context, so the
        // context passed in is not retained unless it is itself the Application.
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }

        GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distances as previous minus current position, hence the
                // negated translate below. A negative distanceX means the finger moves right; if
                // the left edge already sits at or inside the limit, that would widen the gap, so
                // the distance is damped.
                ZoomableController.this.view.getLimitRect(ZoomableController.this.limitRect);
                ZoomableController.this.getDisplayRect(ZoomableController.this.displayRect);
                // Dragging past an edge moves at half speed and lets the parent intercept single-finger drags.
                if (ZoomableController.this.displayRect.left >= ZoomableController.this.limitRect.left && distanceX < 0.0F) {
                    distanceX /= 2.0F;
                    ZoomableController.this.view.requestDisallowInterceptTouchEvent(ZoomableController.this.otherAction);
                } else if (ZoomableController.this.displayRect.right <= ZoomableController.this.limitRect.right && distanceX > 0.0F) {
                    distanceX /= 2.0F;
                    ZoomableController.this.view.requestDisallowInterceptTouchEvent(ZoomableController.this.otherAction);
                }

                // Vertical overscroll is damped the same way but never changes the parent
                // intercept request.
                if (ZoomableController.this.displayRect.top >= ZoomableController.this.limitRect.top && distanceY < 0.0F) {
                    distanceY /= 2.0F;
                } else if (ZoomableController.this.displayRect.bottom <= ZoomableController.this.limitRect.bottom && distanceY > 0.0F) {
                    distanceY /= 2.0F;
                }

                ZoomableController.this.drawMatrix.postTranslate(-distanceX, -distanceY);
                ZoomableController.this.view.invalidate();
                return true;
            }

            public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
                // Only records the velocities. stepAnimation turns them into motion once the
                // finger lifts, because it stays idle while touching is set.
                ZoomableController.this.scrollerX.setVelocity((double) velocityX);
                ZoomableController.this.scrollerY.setVelocity((double) velocityY);
                return true;
            }

            public void onLongPress(MotionEvent e) {
                // Long presses are ignored when no listener is set.
                if (longPressListener != null){
                    longPressListener.onLongPress(e);
                }
            }
        };
        GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Forwards to the tap listener when one is set; otherwise the tap is reported as
                // unhandled.
                if (tapListener != null)
                    return tapListener.onSingleTapConfirmed(event);
                return false;
            }

            public boolean onDoubleTap(MotionEvent event) {
                // The tap is stored as a 0..1 fraction of the display rect, so stepAnimation zooms
                // about the tapped spot; a tap outside the image clamps to its nearest edge.
                ZoomableController.this.pivotX = (double)event.getX();
                ZoomableController.this.pivotY = (double)event.getY();
                float mScale = ZoomableController.this.getScale();
                ZoomableController.this.getDisplayRect(ZoomableController.this.displayRect);
                ZoomableController.this.pivotX = (ZoomableController.this.pivotX - (double)ZoomableController.this.displayRect.left) / (double)ZoomableController.this.displayRect.width();
                ZoomableController.this.pivotY = (ZoomableController.this.pivotY - (double)ZoomableController.this.displayRect.top) / (double)ZoomableController.this.displayRect.height();
                ZoomableController.this.pivotX = ZoomableController.this.pivotX < 0.0D ? 0.0D : ZoomableController.this.pivotX;
                ZoomableController.this.pivotX = ZoomableController.this.pivotX > 1.0D ? 1.0D : ZoomableController.this.pivotX;
                ZoomableController.this.pivotY = ZoomableController.this.pivotY < 0.0D ? 0.0D : ZoomableController.this.pivotY;
                ZoomableController.this.pivotY = ZoomableController.this.pivotY > 1.0D ? 1.0D : ZoomableController.this.pivotY;
                float minScale = ZoomableController.this.view.getMinScale(ZoomableController.this.viewRect, ZoomableController.this.imageRect, ZoomableController.this.limitRect);
                float maxScale = ZoomableController.this.view.getMaxScale(ZoomableController.this.viewRect, ZoomableController.this.imageRect, ZoomableController.this.limitRect);
                // Scale at which the image covers the whole view, capped at maxScale. For a
                // 1080x1920 view and a 1000x1000 image this is max(1.08, 1.92) = 1.92.
                float fillScale = Math.max(ZoomableController.this.viewRect.width() / ZoomableController.this.imageRect.width(),
                        ZoomableController.this.viewRect.height() / ZoomableController.this.imageRect.height());
                fillScale = fillScale > maxScale ? maxScale : fillScale;
                // Cycle: back to min scale once at the top, otherwise to fill scale, then to the upper scale.
                if (GeometryUtil.compare(mScale - maxScale, 0.1D) >= 0) {
                    // Each branch only sets a zoom velocity; stepAnimation performs the actual
                    // zoom over the following frames.
                    ZoomableController.this.flingZoomTo(minScale);
                } else if (GeometryUtil.compare(fillScale - mScale, 0.1D) > 0) {
                    ZoomableController.this.flingZoomTo(fillScale);
                } else {
                    ZoomableController.this.flingZoomTo(maxScale);
                }

                return true;
            }

            public boolean onDoubleTapEvent(MotionEvent event) {
                // Consumes every event inside a double tap.
                return true;
            }
        };
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                // Records the pinch focus as a pivot fraction, as onDoubleTap does, for the
                // animation that may follow the pinch.
                ZoomableController.this.getDisplayRect(ZoomableController.this.displayRect);
                ZoomableController.this.pivotX = (double)detector.getFocusX();
                ZoomableController.this.pivotY = (double)detector.getFocusY();
                ZoomableController.this.pivotX = (ZoomableController.this.pivotX - (double)ZoomableController.this.displayRect.left) / (double)ZoomableController.this.displayRect.width();
                ZoomableController.this.pivotY = (ZoomableController.this.pivotY - (double)ZoomableController.this.displayRect.top) / (double)ZoomableController.this.displayRect.height();
                ZoomableController.this.pivotX = ZoomableController.this.pivotX < 0.0D ? 0.0D : ZoomableController.this.pivotX;
                ZoomableController.this.pivotX = ZoomableController.this.pivotX > 1.0D ? 1.0D : ZoomableController.this.pivotX;
                ZoomableController.this.pivotY = ZoomableController.this.pivotY < 0.0D ? 0.0D : ZoomableController.this.pivotY;
                ZoomableController.this.pivotY = ZoomableController.this.pivotY > 1.0D ? 1.0D : ZoomableController.this.pivotY;
                float currentScale = ZoomableController.this.getScale();
                // The new scale is clamped to the over-scale bounds and applied as a ratio about
                // the focus. With scale 2, factor 1.5 and maxOverScale 2.5, the 3 is cut to 2.5
                // and the matrix scales by 1.25.
                float newScale = currentScale * detector.getScaleFactor();
                float minOverScale = ZoomableController.this.view.getMinOverScale(ZoomableController.this.viewRect, ZoomableController.this.imageRect, ZoomableController.this.limitRect);
                float maxOverScale = ZoomableController.this.view.getMaxOverScale(ZoomableController.this.viewRect, ZoomableController.this.imageRect, ZoomableController.this.limitRect);
                newScale = newScale < minOverScale ? minOverScale : newScale;
                newScale = newScale > maxOverScale ? maxOverScale : newScale;
                ZoomableController.this.drawMatrix.postScale(newScale / currentScale, newScale / currentScale, detector.getFocusX(), detector.getFocusY());
                ZoomableController.this.view.invalidate();
                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepts every pinch.
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
        this.gestureDetector = new GestureDetector((Context) null, gestureListener);
        this.gestureDetector.setOnDoubleTapListener(doubleTapListener);
        this.scaleDetector = new ScaleGestureDetector(this.context, scaleListener);
        // stepAnimation later sets the pan friction and the zoom tension again on each frame.
        this.scrollerX = new FlingAnimator(160.0D, 26.0D);
        this.scrollerY = new FlingAnimator(160.0D, 26.0D);
        this.scrollerZoom = new FlingAnimator(80.0D, 16.0D);
    }

    /**
     * Keeps a valid 0..1 ratio and maps anything else, including the -1 marker, to the centre 0.5.
     */
    private double clampRatio(double value) {
        return value >= 0.0D && value <= 1.0D ? value : 0.5D;
    }

    /**
     * Optional callback for long presses.
     */
    public static interface LongPressListener{
        void onLongPress(MotionEvent e);
    }

    /**
     * Optional callback whose result becomes the return value of onSingleTapConfirmed.
     */
    public static interface TapListener{
        boolean onSingleTapConfirmed(MotionEvent event);
    }

    /**
     * Supplies geometry and limits on demand. The controller re-queries it on each call instead of
     * caching, so changes show up on the next call.
     */
    public static interface ViewDelegate {
        /**
         * Fills outMatrix with the image-to-view placement that applies before any user gesture.
         */
        Matrix getBaseMatrix(RectF viewRect, RectF imageRect, RectF limitRect, Matrix outMatrix);

        /**
         * Range that stepAnimation springs the scale back into after a gesture; the double tap
         * cycle also zooms toward these values.
         */
        float getMinScale(RectF viewRect, RectF imageRect, RectF limitRect);

        float getMaxScale(RectF viewRect, RectF imageRect, RectF limitRect);

        /**
         * Hard bounds that pinches and animation never pass, even while overshooting the normal
         * range.
         */
        float getMinOverScale(RectF viewRect, RectF imageRect, RectF limitRect);

        float getMaxOverScale(RectF viewRect, RectF imageRect, RectF limitRect);

        RectF getViewRect(RectF outRect);

        RectF getImageRect(RectF outRect);

        /**
         * Area the image is pulled back to cover; its corners are tested against the image's edges
         * on each frame.
         */
        RectF getLimitRect(RectF outRect);

        /**
         * Called with true for the whole of a touch and with false when it ends, or during
         * single-pointer edge drags in onScroll.
         */
        void requestDisallowInterceptTouchEvent(boolean disallow);

        void invalidate();
    }
}
