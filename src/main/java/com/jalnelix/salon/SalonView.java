package com.jalnelix.salon;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.jalnelix.uikit.predraw.ProgressTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery view that pages through items and supports panning and zooming of
 * the current page.
 */
public abstract class SalonView extends RelativeLayout {

    /**
     * Item of the salon page.
     */
    public interface PageItem {
        /**
         * Returns the content's width-to-height ratio; a value that is not
         * positive turns off panning and zooming.
         */
        float getSize();
        /** Applies translation and scale to the content. */
        void setTransform(float offsetX, float offsetY, float scale);
        /** Set text. */
        void setText(String txt);
    }

    /**
     * Container that holds the page views and scrolls horizontally.
     */
    protected ViewGroup container;

    /**
     * Horizontal scroll offset of the pager from the current page. Positive
     * values move towards the next page, negative ones towards the previous
     * page.
     */
    protected float offset = 0f;

    /**
     * The index of present page, where most part be displayed.
     */
    protected int currentIndex = 0;

    /**
     * The page views of pager.
     */
    protected View[] pages = new View[3];
    /**
     * Per-page pan offsets and scale, indexed like pages; a page's values are reset to zero offset
     * and scale 1 whenever it leaves the current slot.
     */
    protected float[] offsetsX = new float[3];
    protected float[] offsetsY = new float[3];
    protected float[] scales = new float[3];

    /**
     * Index of the item shown by the current page.
     */
    protected int position = 0;

    /**
     * The items information.
     */
    protected List<String> items;

    /**
     * Handles touch dispatch and gestures.
     */
    protected TouchHandler touchHandler;

    /**
     * Simple frame-based callback animation, performed before every rendering
     * frame.
     */
    protected FrameAnimator animation;

    /**
     * Creates a page view; the view must implement {@link PageItem}.
     */
    protected abstract View createPage(Context context);

    /**
     * Called when update of offset reaches.
     *
     * @param currentPage The position of the current item plus the fraction scrolled towards its neighbour.
     * @param totalPages The total pages count.
     */
    protected abstract void onUpdate(float currentPage, int totalPages);

    /**
     * Called when tap event happens.
     */
    protected abstract void onTap(float x, float y);

    /**
     * Called when double tap event happens.
     */
    protected abstract void onDoubleTap(float x, float y);

    /**
     * Called when a long press event happens.
     */
    protected abstract void onLongPress(float x, float y);

    public SalonView(Context context) {
        super(context);
        initViews();
    }

    public SalonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SalonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Initialize views of pages.
     */
    protected void initViews() {
        container = new RelativeLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(container);
        for (int i = 0; i < pages.length; i++) {
            pages[i] = createPage(getContext());
            pages[i].setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(pages[i]);
        }
        touchHandler = new TouchHandler();
    }

    /**
     * Set items and the position.
     *
     * @param position the present position
     * @param items the items to display
     */
    public void setItems(int position, List<String> items) {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        offset = 0f;

        currentIndex = 0;
        this.position = position;
        this.items = items;
        for (int i = 0; i <= 1; i++) {

            // Walks outwards from the current slot: i = 0 is the current page, the ring slot
            // behind it takes position - i and the slot ahead takes position + i, so with three
            // pages the slots hold position - 1, position and position + 1.
            int newIndex = (currentIndex + pages.length - i) % pages.length;

            offsetsX[newIndex] = 0f;
            offsetsY[newIndex] = 0f;
            scales[newIndex] = 1f;

            ((PageItem) pages[newIndex]).setTransform(offsetsX[newIndex], offsetsY[newIndex], scales[newIndex]);

            // Slots whose position falls outside the list get null text, so the first and last
            // items show an empty neighbour.
            String text = (this.position - i >= 0 && this.position - i < this.items
                    .size()) ? this.items.get(this.position - i) : null;
            ((PageItem) pages[newIndex]).setText(text);

            if (i != 0) {
                newIndex = (currentIndex + pages.length + i) % pages.length;

                offsetsX[newIndex] = 0f;
                offsetsY[newIndex] = 0f;
                scales[newIndex] = 1f;

                ((PageItem) pages[newIndex]).setTransform(offsetsX[newIndex], offsetsY[newIndex], scales[newIndex]);

                text = (this.position + i >= 0 && this.position + i < this.items.size()) ? this.items
                        .get(this.position + i) : null;
                ((PageItem) pages[newIndex]).setText(text);
            }
        }

        // Does nothing before the first layout; onLayout calls applyOffset again once the width is
        // known.
        applyOffset();
    }

    /**
     * Apply an offset of the pages.
     *
     * @return true if the current page changed.
     */
    protected boolean applyOffset() {
        boolean ret = false;

        // Before layout the width is zero, so a page step would be zero wide and the loop below
        // could never reduce the offset.
        if (laidOut) {

            // move index if page is fully viewed
            while (Math.abs(offset) >= getWidth() + 20f * getContext().getResources().getDisplayMetrics().density) {

                // Direction of travel: 1 towards the next page, -1 towards the previous one.
                int direction = (offset > 0f) ? 1 : -1;

                // stop at the first or last page
                if ((direction < 0 && position <= 0) || (direction > 0 && position >= items.size() - 1)) {
                    break;
                }

                // reset scale and offset of the page being left
                int oldIndex = currentIndex;

                offsetsX[oldIndex] = 0f;
                offsetsY[oldIndex] = 0f;
                scales[oldIndex] = 1f;

                ((PageItem) pages[oldIndex]).setTransform(offsetsX[oldIndex], offsetsY[oldIndex], scales[oldIndex]);

                // set new items for new last page
                int newIndex = (currentIndex + pages.length - (direction > 0 ? 1 : -1) * (pages.length / 2))
                        % pages.length;

                // The new far neighbour shows position + 2 * direction, two items from the old
                // position, which is one item past the new current position.
                String text = (this.position + direction * (pages.length - 1) >= 0 &&
                        this.position + direction * (pages.length - 1) < this.items.size())
                        ? this.items.get(this.position + direction * (pages.length - 1)) : null;

                ((PageItem) pages[newIndex]).setText(text);

                // decrease offset by page width
                offset -= direction * (getWidth() + 20f * getContext().getResources().getDisplayMetrics().density);

                currentIndex = (currentIndex + pages.length + direction) % pages.length;

                position += direction;

                ret = true;
            }

            // arrange offset
            for (int i = 0; i <= 1; i++) {
                int newIndex = (currentIndex + pages.length - i) % pages.length;
                pages[newIndex].setTranslationX(-i * (getWidth() + 20f * getContext().getResources().getDisplayMetrics().density));
                if (i != 0) {
                    newIndex = (currentIndex + pages.length + i) % pages.length;
                    pages[newIndex].setTranslationX(i * (getWidth() + 20f * getContext().getResources().getDisplayMetrics().density));
                }
            }

            // The fractional part of the offset is lost in the int cast; the float value is kept
            // in offset for the next frame.
            container.scrollTo((int) offset, 0);

            // For example position 4 with offset 570 of a 1140px step reports 4.5.
            onUpdate(position + offset / (getWidth() + 20f * getContext().getResources().getDisplayMetrics().density), (this.items != null)
                    ? this.items.size() : 0);
        }

        return ret;
    }

    /**
     * Set on the first layout; from then on applyOffset places pages and reports progress.
     */
    protected boolean laidOut = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Must be set before applyOffset below, which does nothing while it is false.
        laidOut = true;

        applyOffset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Do actually intercept or dispatch the touch event.
        return touchHandler.onTouch(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Also intercept once touch handling has been disabled during a gesture.
        return touchHandler.onInterceptTouch(ev);
    }

    /**
     * An utility to detect if there are anything being tracked.
     */
    protected boolean isTracking() {
        return touchHandler.hasPointers();
    }

    /**
     * An utility to query if the touch handling is enabled.
     */
    protected boolean isTouchEnabled() {
        return touchHandler.isEnabled();
    }

    /**
     * An utility to enable or disable the touch handling.
     */
    protected void setTouchEnabled(boolean enabled) {
        touchHandler.setEnabled(enabled);
    }

    /**
     * An utility to cancel the active animation and also ensure clean states.
     */
    protected void cancelAnimation() {
        // Clears the gesture flags before a new touch so that a previous lock or zoom toggle does
        // not carry over.
        lockedX = false;
        lockedScale = false;
        zoomed = false;

        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    protected boolean lockedX = false;
    protected boolean lockedScale = false;
    protected boolean zoomed = false;
    protected float zoomPivotX = 0f;
    protected float zoomPivotY = 0f;

    /**
     * An utility to update the drag lock state.
     * @param horizontalDrag the drag is mainly horizontal
     * @param verticalDrag the drag is mainly vertical
     */
    protected void updateLock(boolean horizontalDrag, boolean verticalDrag) {
        // Content with a non-positive ratio is never locked, so every drag on it goes to the
        // pager.
        float size = ((PageItem) pages[currentIndex]).getSize();

        if (size > 0f) {

            // Outside scale 1..3, or with the content beyond its edges, the gesture becomes
            // lockedScale so onDrag neither clamps nor turns pages.
            if (scales[currentIndex] < 1f || scales[currentIndex] > 3f ||
                    offsetsX[currentIndex] != clampOffset(true, size, scales[currentIndex], offsetsX[currentIndex]) ||
                    offsetsY[currentIndex] != clampOffset(false, size, scales[currentIndex], offsetsY[currentIndex])) {

                // scale or translation is out of bounds, do not clamp or turn pages
                lockedScale = true;

            } else {

                // Only when the pager rests on a page and the content overflows vertically but not
                // horizontally is horizontal movement ignored.
                if (offset == 0f && verticalDrag &&
                        getBound(false, size, scales[currentIndex]) > 0f &&
                        getBound(true, size, scales[currentIndex]) <= 0f) {

                    // content only scrolls vertically, suppress dragging it horizontally
                    lockedX = true;
                }
            }
        }
    }

    /**
     * An utility handler for drag update events.
     *
     * @param dx translation amount along x axis
     * @param dy translation amount along y axis
     * @param x left coordinate of scale center and drag origin
     * @param y top coordinate of scale center and drag origin
     * @param scale scale amount centered at (x, y)
     */
    protected void onDrag(float dx, float dy, float x, float y, float scale) {
        float size = ((PageItem) pages[currentIndex]).getSize();

        // While the pager is between pages, or the page cannot pan, the drag moves the pager
        // instead of the content.
        if (offset != 0f || size <= 0f) {
            // the pager is scrolling or the page has no content to pan
            if ((position <= 0 && offset < 0f) || (position >= items.size() - 1 && offset > 0f)) {
                // damp dragging past the first or last page

                float damp = (getWidth() - Math.abs(offset)) / getWidth();

                if (damp <= 0f) {
                    dx = 0f;
                } else if (damp < 1f) {
                    dx *= (float) Math.pow(damp, 4.3);
                }
            }

            float oldOffset = offset;

            // A drag to the right gives positive dx, which lowers offset and so moves towards the
            // previous page.
            offset -= dx;

            // set offset to 0 if sign is changed
            if (oldOffset * offset < 0) {
                offset = 0f;
            }
            applyOffset();

        } else {

            // damp dragging where the content is already beyond its edges
            float damp = 1f;
            // The further the content is beyond its clamped edge, the less a drag moves it; at a
            // full view width it no longer moves.
            damp = Math.min(damp, (getWidth() - Math.abs(offsetsX[currentIndex] -
                    clampOffset(true, size, scales[currentIndex], offsetsX[currentIndex]))) / getWidth());
            if (damp <= 0f) {
                dx = 0f;
            } else if (damp < 1f) {
                dx *= (float) Math.pow(damp, 4.3);
            }

            damp = 1f;
            damp = Math.min(damp, (getHeight() - Math.abs(offsetsY[currentIndex] -
                    clampOffset(false, size, scales[currentIndex], offsetsY[currentIndex]))) / getHeight());
            if (damp <= 0f) {
                dy = 0f;
            } else if (damp < 1f) {
                dy *= (float) Math.pow(damp, 4.3);
            }

            // damp scaling outside the range [1, 3]
            damp = 1f;
            // Below scale 1 the damping equals the scale; above 3 it falls linearly and reaches 0
            // at scale 6.
            if (scales[currentIndex] < 1f) {
                damp = Math.min(damp, scales[currentIndex]);
            } else if (scales[currentIndex] > 3f) {
                damp = Math.min(damp, 2f - scales[currentIndex] / 3);
            }

            if (damp <= 0f) {
                scale = 1f;
            } else if (damp < 1f) {
                // Above 3 the exponent is halved, so over-zoom is resisted less than under-zoom at
                // the same damping.
                scale = (float) (1f + (scale - 1f) *
                        Math.pow(damp, 4.3 * (scales[currentIndex] < 1f ? 1f : 0.5f)));
            }

            // keep drag center
            float translationX = (offsetsX[currentIndex] + getWidth() / 2 - x) * (scale - 1f) + offsetsX[currentIndex] + dx;
            float translationY = dy + ((offsetsY[currentIndex] + getHeight() / 2 - y) * (scale - 1f) + offsetsY[currentIndex]);
            float scale2 = scales[currentIndex] * scale;

            // if scale is changed by user
            if (scale2 != scales[currentIndex]) {

                lockedX = false;
                // Once the user pinches, the rest of the gesture does no clamping or paging; the
                // release animation brings the scale back into 1..3.
                lockedScale = true;

            } else {

                // move flag
                boolean moved = false;

                // keep horizontal position if locked
                if (lockedX) {

                    translationX = offsetsX[currentIndex];
                }

                if (!lockedScale) {

                    // if vertical scroll is not allowed
                    if (getBound(false, size, scales[currentIndex]) <= 0f) {

                        translationY = offsetsY[currentIndex];
                    }

                    // limit translate x, y by edges
                    float translationX2 = clampOffset(true, size, scales[currentIndex], translationX);
                    float translationY2 = clampOffset(false, size, scales[currentIndex], translationY);

                    // Horizontal movement beyond the content edge is passed to the pager, so
                    // panning a zoomed image continues into the next page.
                    if (translationX != translationX2) {

                        // Subtracted like dx in the branch above, so pushing the content past its
                        // left edge moves the pager towards the next page.
                        offset -= (translationX - translationX2);

                        // drag to next page
                        applyOffset();

                        // After handing the excess to the pager the content is held at its edges.
                        translationX = translationX2;
                        translationY = translationY2;
                        moved = true;
                    }

                    // A vertical overshoot alone switches off clamping for the rest of the
                    // gesture, so the content then follows the finger with damping.
                    if (!moved && translationY != translationY2) {

                        lockedScale = true;
                    }
                }
            }

            // Written even when the pager moved, so the page also keeps its clamped position in
            // that case.
            scales[currentIndex] = scale2;
            offsetsX[currentIndex] = translationX;
            offsetsY[currentIndex] = translationY;

            ((PageItem) pages[currentIndex]).setTransform(offsetsX[currentIndex], offsetsY[currentIndex], scales[currentIndex]);
        }
    }

    /**
     * An utility handler for release events.
     *
     * @param vx velocity along x axis
     * @param vy velocity along y axis
     */
    protected void onRelease(final float vx, final float vy) {
        final float size = ((PageItem) pages[currentIndex]).getSize();

        if (offset != 0f) {

            // if translation exceeds half view size or velocity is large
            int direction = 0;

            // Velocity is in px per ms; above 0.4dp/ms (1.2 px/ms at density 3) the direction of
            // the fling decides instead of the distance.
            if (Math.abs(vx) > 0.4f * getContext().getResources().getDisplayMetrics().density) {

                // A fling only turns the page if it points towards the neighbour already partly
                // shown; a fling back returns to the current page.
                if (vx < 0f && offset > 0f) {
                    direction = 1;
                } else if (vx > 0f && offset < 0f) {
                    direction = -1;
                }

            } else {

                if (Math.abs(offset) > (getWidth() + 20f * getContext().getResources().getDisplayMetrics().density) / 2f) {
                    direction = (offset > 0f) ? 1 : -1;
                }
            }

            // At either end the pager always springs back to the current page.
            if ((direction < 0 && position <= 0) || (direction > 0 && position >= items.size() - 1)) {
                direction = 0;
            }

            final float from = offset;
            final float to = (direction != 0)
                    ? ((direction > 0) ? getWidth() + 20f * getContext().getResources().getDisplayMetrics().density : -getWidth() - 20f * getContext().getResources().getDisplayMetrics().density)
                    : 0f;

            // duration grows with the distance to travel
            animation = new FrameAnimator((long) (300f + 100f * Math.abs(to - from) / getWidth()),
                    new Interpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            // The ends are passed through unchanged so progress is exactly 0 and 1
                            // there.
                            if (input > 0.f && input < 1.f) {
                                // cosine ease applied to a quadratic ease out
                                return (float) (
                                        Math.cos((1f - (1f - input) * (1f - input) + 1f) * Math.PI) / 2.0) + 1f / 2f;
                            }
                            return input;
                        }
                    }) {
                @Override
                protected void onFrame(FrameAnimator self, float progress, long time) {
                    offset = from * (1f - progress) + to * progress;
                    // Stops as soon as the index moves, because the offset then lies near zero and
                    // from/to no longer match the new page.
                    if (applyOffset()) {
                        self.cancel();
                    }
                }
            }.start();

        } else if (size > 0f) {

            // toggle zoom between 1x and 3x around the zoom pivot
            if (zoomed) {

                final float scale = scales[currentIndex];
                final float offsetX = offsetsX[currentIndex];
                final float offsetY = offsetsY[currentIndex];

                float scaling;
                float offset2X, offset2Y;
                // A tap at scale 1 or less zooms to 3x; at any scale above 1 it zooms back to 1x
                // with no offset.
                if (scale <= 1f) {

                    // zoom in
                    scaling = 3f;

                    // Keeps the tapped point in place: its distance from the centre grows by
                    // 3/scale - 1, then the result is clamped to the 3x bounds.
                    offset2X = clampOffset(true, size, scaling,
                            (getWidth() / 2 + offsetX - zoomPivotX) * (scaling / scale - 1f));
                    offset2Y = clampOffset(false, size, scaling,
                            (getHeight() / 2 + offsetY - zoomPivotY) * (scaling / scale - 1f));

                } else {

                    // zoom back
                    scaling = 1f;
                    offset2X = 0f;
                    offset2Y = 0f;
                }

                final float scale2 = scaling;
                final float offsetX2 = offset2X;
                final float offsetY2 = offset2Y;

                // 150ms plus up to 150ms for the full 1x to 3x change; a 2x change takes 300ms.
                animation = new FrameAnimator((long) (150f + 150f * Math.abs(scale2 - scale) / (3f - 1f)),
                        new AccelerateDecelerateInterpolator()) {
                    @Override
                    protected void onFrame(FrameAnimator self, float progress, long time) {
                        scales[currentIndex] = scale * (1f - progress) + scale2 * progress;
                        offsetsX[currentIndex] = offsetX * (1f - progress) + offsetX2 * progress;
                        offsetsY[currentIndex] = offsetY * (1f - progress) + offsetY2 * progress;

                        ((PageItem) pages[currentIndex]).setTransform(offsetsX[currentIndex], offsetsY[currentIndex], scales[currentIndex]);
                    }
                }.start();

            } else if (scales[currentIndex] < 1f) {

                // scaling < 1, scale back to 1
                final float scale = scales[currentIndex];
                final float offsetX = offsetsX[currentIndex];
                final float offsetY = offsetsY[currentIndex];

                // Scale 0.5 takes 250ms to grow back to 1.
                animation = new FrameAnimator((long) (200f + 100f * (1f - scale)),
                        new DecelerateInterpolator()) {
                    @Override
                    protected void onFrame(FrameAnimator self, float progress, long time) {
                        float scale2 = 1f;
                        float offsetX2 = 0f;
                        float offsetY2 = 0f;

                        scales[currentIndex] = scale * (1f - progress) + scale2 * progress;
                        offsetsX[currentIndex] = offsetX * (1f - progress) + offsetX2 * progress;
                        offsetsY[currentIndex] = offsetY * (1f - progress) + offsetY2 * progress;

                        ((PageItem) pages[currentIndex]).setTransform(offsetsX[currentIndex], offsetsY[currentIndex], scales[currentIndex]);
                    }
                }.start();

            } else if (scales[currentIndex] > 3f) {

                // scaling > 3, scale back to 3
                final float scale = scales[currentIndex];
                final float offsetX = offsetsX[currentIndex];
                // Offsets shrink by the same ratio as the scale and are then clamped to the bounds
                // at 3x.
                final float offsetX2 = clampOffset(true, size, 3f, offsetX * 3f / scale);
                final float offsetY = offsetsY[currentIndex];
                final float offsetY2 = clampOffset(false, size, 3f, offsetY * 3f / scale);

                // Scale 6 takes 300ms to settle back to 3.
                animation = new FrameAnimator((long) (200f + 100f * (scale - 3f) / 3f),
                        new DecelerateInterpolator()) {
                    @Override
                    protected void onFrame(FrameAnimator self, float progress, long time) {
                        float scale2 = 3f;

                        scales[currentIndex] = scale * (1f - progress) + scale2 * progress;
                        offsetsX[currentIndex] = offsetX * (1f - progress) + offsetX2 * progress;
                        offsetsY[currentIndex] = offsetY * (1f - progress) + offsetY2 * progress;

                        ((PageItem) pages[currentIndex]).setTransform(offsetsX[currentIndex], offsetsY[currentIndex], scales[currentIndex]);
                    }
                }.start();

            } else {

                // continue scroll with decay motion
                animation = new FrameAnimator(Long.MAX_VALUE, null) {
                    @Override
                    protected void onFrame(FrameAnimator self, float progress, long time) {
                        // Both axes are stepped every frame so neither falls behind in its own
                        // time.
                        boolean done1 = scrollX.step(time);
                        boolean done2 = scrollY.step(time);

                        if (done1 && done2) {
                            self.cancel();
                        }

                        offsetsX[currentIndex] = scrollX.position;
                        offsetsY[currentIndex] = scrollY.position;

                        ((PageItem) pages[currentIndex]).setTransform(offsetsX[currentIndex], offsetsY[currentIndex], scales[currentIndex]);
                    }

                    // A non-positive bound means the axis has nothing to scroll; the scroller then
                    // settles at 0.
                    protected AxisScroller scrollX = new AxisScroller(getBound(true, size, scales[currentIndex]), offsetsX[currentIndex], vx);

                    protected AxisScroller scrollY = new AxisScroller(getBound(false, size, scales[currentIndex]), offsetsY[currentIndex], vy);

                    /**
                     * Scrolls one axis: decays inside the bounds and springs back
                     * when beyond them.
                     */
                    class AxisScroller {
                        public AxisScroller(float size, float offset, float vel) {
                            this.size = size;
                            this.position = offset;
                            this.offset = this.position;
                            this.time = 0;

                            // Inside the bounds the decay runs up to the edge in the direction of
                            // the velocity; beyond them a spring starts from the distance to the
                            // nearest edge.
                            if (this.offset >= -size / 2 && this.offset <= size / 2) {

                                this.phase = 0;
                                // The distance passed is the room left to the edge ahead: moving
                                // left the room to -size/2, moving right the room to size/2.
                                this.decay.fling((vel < 0) ? (this.offset + size / 2) : -(this.offset - size / 2), vel);
                            } else {

                                this.phase = 1;
                                // With no scrollable range the spring pulls back to 0 instead of
                                // to an edge.
                                float diff = this.offset - ((size <= 0) ? 0f : (this.offset < 0 ? -size / 2 : size / 2));
                                this.spring.setState(diff, (diff != 0) ? vel : 0);
                            }
                        }

                        /**
                         * Friction and linearSpeed scale with density so a fling covers the
                         * same distance in dp on every screen.
                         */
                        protected DecayMotion decay = new DecayMotion(0.0008 * getContext().getResources().getDisplayMetrics().density, 0.125 * getContext().getResources().getDisplayMetrics().density);
                        protected DampedSpring spring = new DampedSpring(0.00025, 0.0266);
                        protected float size;
                        public float position;
                        protected float offset;
                        protected long time;
                        protected int phase;

                        /**
                         * Advances to the given time.
                         *
                         * @return true when the motion has finished
                         */
                        public boolean step(long t) {
                            boolean done = false;

                            // Time since the start of the current phase, since each phase restarts
                            // its own clock.
                            long t2 = t - this.time;

                            switch (this.phase) {
                                case 0: // decay phase

                                    if (t2 < this.decay.duration) {

                                        this.position = this.offset + (float) this.decay.positionAt(t2);

                                    } else if (this.decay.settled) {

                                        // the bound is reached, continue with the spring
                                        this.position = (this.size <= 0) ? 0f : ((this.decay.velocity < 0) ? -size / 2 : size / 2);

                                        this.offset = this.position;
                                        this.phase = 1;
                                        // The new phase starts exactly when the decay hit the
                                        // edge, so the time not yet used is passed on to the
                                        // spring.
                                        this.time = t - (t2 - this.decay.duration);

                                        // velocity left when reaching the bound
                                        double restVelocity = this.decay.distance;

                                        if (this.size <= 0) {

                                            // With no scrollable range the velocity passed to the
                                            // spring is cut to 75% less 0.025dp/ms and never
                                            // changes sign.
                                            double velocityLoss = 0.025 * getContext().getResources().getDisplayMetrics().density;

                                            if (restVelocity > 0) {
                                                restVelocity = 0.75 * restVelocity - velocityLoss;
                                                if (restVelocity < 0) {
                                                    restVelocity = 0;
                                                }
                                            } else {
                                                restVelocity = 0.75 * restVelocity + velocityLoss;
                                                if (restVelocity > 0) {
                                                    restVelocity = 0;
                                                }
                                            }
                                        }

                                        this.spring.setState(0, restVelocity);
                                        // Steps again in the new phase with the same frame time,
                                        // so this frame already shows spring movement.
                                        done = this.step(t);

                                    } else {

                                        // decay stopped inside the bounds
                                        if (this.size <= 0) {
                                            this.position = 0f;
                                        } else {
                                            this.position = this.offset + (float) this.decay.distance;

                                            // The resting point is clamped into the bounds, since
                                            // the decay distance is only an estimate.
                                            if (this.position < -size / 2) {
                                                this.position = -size / 2;
                                            } else if (this.position > size / 2) {
                                                this.position = size / 2;
                                            }
                                        }
                                        done = true;
                                    }
                                    break;

                                case 1: // spring phase

                                    if (t2 < this.spring.time) {

                                        float offset = 0f;
                                        if (!(this.size <= 0)) {
                                            // The spring's rest position is the edge on the side
                                            // the content started from, or 0 with no scrollable
                                            // range.
                                            offset = (this.offset < 0) ? (-size / 2) : (size / 2);
                                        }
                                        this.position = offset + (float) this.spring.positionAt(t2);

                                    } else {

                                        // the spring is back at the bound, continue with the decay
                                        float offset = 0f;
                                        if (!(this.size <= 0)) {
                                            offset = (this.offset < 0) ? (-size / 2) : (size / 2);
                                        }

                                        this.position = offset;

                                        this.offset = this.position;
                                        this.phase = 0;
                                        // Time left over after the spring returns is passed on to
                                        // the decay.
                                        this.time = t - (t2 - this.spring.time);

                                        // The decay resumes from the edge with the velocity the
                                        // spring had on its return; the room ahead is size when
                                        // moving inwards and 0 when moving outwards.
                                        this.decay.fling((this.spring.returnVelocity < 0) ? (double) (this.offset + size / 2) : -(this.offset - size / 2),
                                                this.spring.returnVelocity);

                                        done = this.step(t);
                                    }
                                    break;

                                default:
                                    break;
                            }
                            return done;
                        }
                    }

                    /**
                     * Decelerating motion limited by a distance.
                     */
                    class DecayMotion {
                        public DecayMotion(double friction, double linearSpeed) {
                            this.friction = friction;
                            this.linearSpeed = linearSpeed;
                        }

                        public DecayMotion fling(double distance, double velocity) {
                            this.velocity = velocity;

                            // With no velocity the motion has zero duration and is not settled, so
                            // step ends it on its first frame.
                            if (velocity == 0) {

                                this.settled = false;
                                this.duration = 0;
                                this.distance = 0;

                            } else if (distance <= 0) {

                                // already at the limit, keep the whole velocity
                                this.settled = true;
                                this.duration = 0;
                                this.distance = velocity;

                            } else {

                                // displacement of the motion if it never stopped
                                double displacement = positionAt(Long.MAX_VALUE);
                                if (Math.abs(displacement) <= distance) {

                                    // the motion stops before the limit
                                    this.settled = false;
                                    if (Math.abs(velocity) > linearSpeed) {

                                        // Time of the exponential part, until the speed falls to
                                        // linearSpeed, plus linearSpeed / friction for the linear part
                                        // down to zero.
                                        this.duration = (long) (Math.log(Math.abs(velocity) / linearSpeed) / (friction / linearSpeed) + linearSpeed / friction);
                                    } else {

                                        this.duration = (long) (Math.abs(velocity) / friction);
                                    }
                                    this.distance = displacement;
                                } else {

                                    // the limit is reached, keep the time and the velocity left there
                                    this.settled = true;

                                    if (Math.abs(velocity) > linearSpeed) {

                                        // Distance left for the linear part once the exponential
                                        // part, at most (|v| - linearSpeed) * linearSpeed / friction long,
                                        // is over.
                                        double boundingDisp = distance - (Math.abs(velocity) - linearSpeed) / (friction / linearSpeed);
                                        if (boundingDisp <= 0) {

                                            // The edge is reached while still in the exponential
                                            // part; the time solves the exponential displacement
                                            // for the distance.
                                            this.duration = (long) (-Math.log(1 - friction / linearSpeed * distance / Math.abs(velocity)) / (friction / linearSpeed));
                                            // Speed is linear in distance during the exponential
                                            // part, so the speed left at the edge is |v| -
                                            // (friction/linearSpeed) * distance.
                                            this.distance = ((velocity > 0) ? 1 : -1) * (Math.abs(velocity) - friction / linearSpeed * distance);
                                        } else {

                                            this.duration = (long) (Math.log(Math.abs(velocity) / linearSpeed) / (friction / linearSpeed) + (linearSpeed - Math.sqrt(Math.max(0, linearSpeed * linearSpeed - 2 * friction * boundingDisp))) / friction);
                                            this.distance = ((velocity > 0) ? 1 : -1) * Math.sqrt(Math.max(0, linearSpeed * linearSpeed - boundingDisp * (2 * friction)));
                                        }
                                    } else {

                                        // Slower than linearSpeed from the start: uniform
                                        // deceleration, v^2 - 2 * friction * d gives the speed at
                                        // the edge.
                                        this.duration = (long) ((Math.abs(velocity) - Math.sqrt(Math.max(0, velocity * velocity - 2 * friction * distance))) / friction);
                                        this.distance = ((velocity > 0) ? 1 : -1) * Math.sqrt(Math.max(0, velocity * velocity - 2 * friction * distance));
                                    }
                                }
                            }

                            return this;
                        }

                        public double positionAt(long t) {
                            double displacement;

                            // The exponential formula holds only while the speed is still above
                            // linearSpeed; after that the constant-deceleration model applies.
                            if (t != Long.MAX_VALUE && Math.abs(velocity) * Math.pow(Math.E, -(friction / linearSpeed) * t) >= linearSpeed) {

                                // exponential slow down while faster than linearSpeed
                                displacement = velocity / (friction / linearSpeed) * (1 - Math.pow(Math.E, -(friction / linearSpeed) * t));
                            } else {

                                // constant deceleration below linearSpeed
                                double startSpeed = linearSpeed;

                                // Distance covered by the exponential part; negative when the
                                // start speed is already below linearSpeed.
                                double displacementBefore = (Math.abs(velocity) - linearSpeed) / (friction / linearSpeed);

                                double time = t;

                                if (displacementBefore < 0) {
                                    startSpeed = Math.abs(velocity);
                                    displacementBefore = 0;
                                } else {
                                    // Counts time from the moment the speed drops to linearSpeed.
                                    time -= Math.log(Math.abs(velocity) / linearSpeed) / (friction / linearSpeed);
                                }

                                // Clamped to the stopping time, so the displacement stays at its
                                // final value once the motion ends.
                                double clamped = Math.min(Math.max(time, 0), startSpeed / friction);

                                displacement = clamped * startSpeed + -(friction / 2) * clamped * clamped + displacementBefore;

                                // The magnitude is computed for positive velocity and mirrored for
                                // other signs.
                                if (!(velocity > 0)) {
                                    displacement = -displacement;
                                }
                            }

                            return displacement;
                        }

                        protected double velocity;

                        protected double friction;

                        protected double linearSpeed;

                        public long duration;

                        // total displacement, or the velocity left at the limit when settled
                        public double distance;

                        // true if the limit is reached
                        public boolean settled;
                    }

                    /**
                     * Damped spring pulling back to the rest position.
                     */
                    class DampedSpring {
                        public DampedSpring(double stiffness, double damping) {
                            this.stiffness = stiffness;
                            this.damping = damping;
                        }

                        public DampedSpring setState(double offset, double velocity) {
                            this.offset = offset;
                            this.velocity = velocity;

                            // At rest the spring takes no time and passes on no velocity.
                            if (offset == 0 && velocity == 0) {

                                this.time = 0;
                                this.returnVelocity = 0;
                            } else {

                                // phase at the first return to the rest position
                                double angle;
                                // Starting at the rest position with some velocity, the spring
                                // returns after half a period.
                                if (offset == 0) {
                                    angle = Math.PI;
                                } else {
                                    double ratio = velocity / offset + damping / 2;
                                    if (ratio == 0) {
                                        angle = Math.PI / 2;
                                    } else {
                                        // Phase at which the underdamped solution next crosses
                                        // zero; it is moved into (0, pi] so the crossing lies
                                        // ahead.
                                        angle = Math.atan(-Math.sqrt(stiffness - damping * damping / 4) / ratio);
                                    }
                                    if (angle <= 0) {
                                        angle += Math.PI;
                                    }
                                }

                                // The period term assumes stiffness > damping^2 / 4; the constants
                                // here give about 0.000073.
                                this.time = (long) (angle / Math.sqrt(stiffness - damping * damping / 4));

                                // velocity at that moment
                                this.returnVelocity = ((-(damping / 2) * velocity - stiffness * offset) / Math.sqrt(stiffness - damping * damping / 4)
                                        * Math.sin(Math.sqrt(stiffness - damping * damping / 4) * this.time)
                                        + Math.cos(Math.sqrt(stiffness - damping * damping / 4) * this.time) * velocity)
                                        * Math.pow(Math.E, -damping / 2 * this.time);
                            }
                            return this;
                        }

                        public double positionAt(long t) {
                            return ((velocity + damping / 2 * offset) / Math.sqrt(stiffness - damping * damping / 4)
                                    * Math.sin(Math.sqrt(stiffness - damping * damping / 4) * t)
                                    + offset * Math.cos(Math.sqrt(stiffness - damping * damping / 4) * t))
                                    * Math.pow(Math.E, -damping / 2 * t);
                        }

                        protected double stiffness;
                        protected double damping;
                        public double returnVelocity;
                        public long time;
                        protected double velocity;
                        protected double offset;
                    }
                }.start();

            }
        }
    }

    /**
     * Scrollable range along an axis for content of the given aspect ratio at
     * the given scale.
     */
    protected float getBound(boolean horizontal, float size, float scale) {
        float bound;
        if (horizontal) {
            // horizontal
            if (getHeight() * size <= getWidth()) {
                // Overflow of the scaled content width past the view; a wide image at scale 1
                // gives exactly 0.
                bound = getHeight() * scale * size - getWidth();
            } else {
                // Content limited by width fills the view width at scale 1, so the overflow is
                // (scale - 1) widths.
                bound = (scale - 1f) * getWidth();
            }
        } else {
            // vertical
            if (getHeight() * size >= getWidth()) {
                // Mirror of the horizontal case: content limited by width overflows vertically by
                // its scaled height minus the view height.
                bound = getWidth() * scale / size - getHeight();

            } else {
                bound = (scale - 1f) * getHeight();
            }
        }
        return bound;
    }

    protected float clampOffset(boolean horizontal, float size, float scale, float offset) {
        float bound = getBound(horizontal, size, scale);
        // Content that fits on this axis is centred.
        if (bound <= 0f) {
            offset = 0f;
        } else if (offset < -bound / 2) {
            // The offset is kept within half the overflow either side of centre.
            offset = -bound / 2;
        } else if (offset > bound / 2) {
            offset = bound / 2;
        }
        return offset;
    }

    /**
     * Frame callback animation driven by pre-draw events of the salon view.
     */
    protected abstract class FrameAnimator implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        protected ProgressTracker frame;
        protected boolean attached = false;
        protected boolean drawn = false;
        /**
         * -1 not started, 0 running, 1 finished or cancelled; start and cancel only act once.
         */
        protected int state = -1;
        protected long elapsed = 0L;
        protected long duration;
        protected TimeInterpolator interpolator;

        public FrameAnimator(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
        }

        /**
         * A handler for each frame update events.
         *
         * @param self the running animation
         * @param progress current progress after interpolation
         * @param time elapsed time
         */
        protected abstract void onFrame(FrameAnimator self, float progress, long time);

        public FrameAnimator start() {

            if (this.state == -1) {
                this.state = 0;
                this.frame = new ProgressTracker(new ProgressTracker.ProgressUpdater() {
                    @Override
                    public float computeStep(float progress,
                                             float target) {
                        // Progress grows by 1/duration per ms, so it reaches 1 after duration ms;
                        // with Long.MAX_VALUE it practically never ends.
                        return 1f / FrameAnimator.this.duration;
                    }

                    @Override
                    public void applyValue(View view, float progress) {
                        onFrame(FrameAnimator.this, (FrameAnimator.this.interpolator != null)
                                ? FrameAnimator.this.interpolator.getInterpolation(progress) : progress,
                                FrameAnimator.this.elapsed);

                        // Stops listening once progress reaches 1, after the last onFrame.
                        if (FrameAnimator.this.frame.getProgress() == 1f && FrameAnimator.this.state == 0) {
                            FrameAnimator.this.state = 1;
                            detachListener();
                        }
                    }
                }, SalonView.this) {
                    @Override
                    protected long mapElapsed(long elapsed) {
                        // Sums frame time into elapsed, which the decay scroll uses as its clock.
                        FrameAnimator.this.elapsed += elapsed;
                        return super.mapElapsed(elapsed);
                    }
                };
                this.frame.setTarget(1f);

                attachListener();
            }
            return this;
        }

        public FrameAnimator cancel() {
            if (this.state == 0) {
                this.state = 1;

                onCancelled();

                detachListener();
            }
            return this;
        }

        protected void attachListener() {
            // Registers for pre-draw at once, as if already attached; detach and later reattach
            // events then remove and restore it.
            onViewAttachedToWindow(null);
            SalonView.this.addOnAttachStateChangeListener(this);
        }

        protected void onCancelled() {
        }

        protected void detachListener() {
            // Removed first, so the state listener cannot register the pre-draw listener again.
            SalonView.this.removeOnAttachStateChangeListener(this);
            onViewDetachedFromWindow(null);
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // Guards against adding the same pre-draw listener twice.
            if (!attached) {
                attached = true;
                SalonView.this.getViewTreeObserver().addOnPreDrawListener(this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (attached) {
                attached = false;
                SalonView.this.getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }

        @Override
        public boolean onPreDraw() {
            // The first pre-draw applies the starting progress before any step.
            if (!drawn) {
                drawn = true;

                // first call applyProgress in ProgressTracker
                frame.applyProgress();
            }

            frame.step();

            // Never cancels the draw.
            return true;
        }
    }

    /**
     * Touch handler of the salon view: dispatches touch events to the children
     * or turns them into drag, release, tap and long press callbacks.
     */
    protected class TouchHandler extends Handler {
        protected VelocityTracker velocityTracker;

        protected boolean enabled = true;
        /**
         * For the current gesture: 0 children handle it, 1 this pager handles it, -1 ignored
         * because touch was disabled at the down.
         */
        protected int touchState = 0;
        protected boolean intercepted = false;

        /** Tracked pointers and their last positions. */
        protected List<Integer> pointerIds = new ArrayList<>();
        protected List<Float> pointerXs = new ArrayList<>();
        protected List<Float> pointerYs = new ArrayList<>();

        protected float downX = 0f;
        protected float downY = 0f;
        protected float dragDX = 0f;
        protected float dragDY = 0f;
        protected float startX = 0f;
        protected float startY = 0f;
        protected float scaleFactor = 1f;

        protected float touchCumDX = 0f;
        protected float touchCumDY = 0f;

        protected float flingVX = 0f;
        protected float flingVY = 0f;

        protected boolean released = false;
        protected boolean moved = false;
        protected float pressX = 0f;
        protected float pressY = 0f;
        protected boolean pendingTap = false;
        protected boolean wasPendingTap = false;
        protected boolean longPressed = false;

        /**
         * Pointer distances below 50dp are raised to 50dp so pinching with fingers close together
         * does not make the scale jump.
         */
        protected float scaleSlop = 50f * getContext().getResources().getDisplayMetrics().density;
        protected float moveSlop = 4f * getContext().getResources().getDisplayMetrics().density;
        protected float doubleTapSlop = 50f * getContext().getResources().getDisplayMetrics().density;

        public TouchHandler() {
            SalonView.this.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Pending tap and long press callbacks are dropped when the view leaves the
                    // window.
                    TouchHandler.this.removeMessages(MSG_TAP);
                    TouchHandler.this.removeMessages(MSG_LONG_PRESS);
                }
            });
        }


        /**
         * Handles touch event as well as transferring the event to embedded widgets
         * as requested.
         *
         * @return always true
         */
        public boolean onTouch(MotionEvent ev) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                if (!enabled) {
                    touchState = -1;
                } else {
                    intercepted = false;

                    // The down goes to the children first; if any consumes it the whole gesture
                    // goes to them.
                    if (SalonView.super.dispatchTouchEvent(ev)) {
                        // handled by one of the children
                        touchState = 0;
                    } else {
                        // dispatch in current handler
                        touchState = 1;

                        handleTouch(ev);
                    }
                }

            } else {

                switch (touchState) {

                    case 0:

                        SalonView.super.dispatchTouchEvent(ev);
                        break;

                    case 1:
                        handleTouch(ev);
                        break;

                    case -1:
                    default:
                        break;
                }
            }

            return true;
        }


        /**
         * Intercepts the touch event if this touch handler overrides
         * on touch.
         *
         * @return true to intercept
         */
        public boolean onInterceptTouch(MotionEvent ev) {
            return SalonView.super.onInterceptTouchEvent(ev) || intercepted;
        }


        /**
         * Checks if there are any currently tracking pointers, as result of previous
         * down events.
         */
        public boolean hasPointers() {
            return pointerIds.size() != 0;
        }


        /**
         * Checks if the touch event handler in this layout is enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }


        /**
         * Set if this layout handles touch events.
         */
        public void setEnabled(boolean enabled) {
            if (this.enabled != enabled) {
                this.enabled = enabled;

                if (!this.enabled) {

                    // cancel
                    this.intercepted = true;
                    if (!released) {
                        released = true;
                        pendingTap = false;
                        removeMessages(MSG_TAP);
                        removeMessages(MSG_LONG_PRESS);
                        if (pointerIds.size() != 0) {

                            // Ends a running drag as a release without velocity.
                            onRelease(0f, 0f);
                        }
                    }
                }
            }
        }


        /**
         * Tracks pointers and turns the touch event into drag, release, tap and
         * long press callbacks.
         */
        protected void handleTouch(MotionEvent ev) {

            // track velocity
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);

            // compute velocity when the pointers are raised
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:

                    // Units of 1 give px/ms, which is what onRelease and the scrollers expect.
                    velocityTracker.computeCurrentVelocity(1); // px/ms

                    flingVX = velocityTracker.getXVelocity();
                    flingVY = velocityTracker.getYVelocity();
                    // fall through
                case MotionEvent.ACTION_CANCEL:

                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
            }

            final int action = ev.getAction();
            final int actionCode = ev.getAction() & MotionEvent.ACTION_MASK;

            // first touch down
            if (action == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // reset for all fingers
                    pointerIds.clear();
                    pointerXs.clear();
                    pointerYs.clear();

                    downX = ev.getX();
                    downY = ev.getY();

                    touchCumDX = 0f;
                    touchCumDY = 0f;
                }

                // Positions are stored in the order pointers went down; the first still tracked
                // pointer leads the drag.
                pointerIds.add(ev.getPointerId(ev.getActionIndex()));
                pointerXs.add(ev.getX(ev.getActionIndex()));
                pointerYs.add(ev.getY(ev.getActionIndex()));
            }

            // dragging
            if (action == MotionEvent.ACTION_MOVE) {
                dragDX = 0f;
                dragDY = 0f;
                startX = 0f;
                startY = 0f;
                scaleFactor = 1f;

                boolean foundFirst = false;
                float ox = 0f;
                float oy = 0f;
                float nx = 0f;
                float ny = 0f;

                // re-track pointers
                for (int i = 0; i < pointerIds.size(); ++i) {
                    // Pointers missing from this event are skipped.
                    int j = ev.findPointerIndex(pointerIds.get(i));

                    if (j == -1) {
                        continue;
                    }

                    // the first tracked pointer gives the drag amount
                    if (!foundFirst) {

                        foundFirst = true;
                        ox = pointerXs.get(i);
                        oy = pointerYs.get(i);
                        nx = ev.getX(j);
                        ny = ev.getY(j);

                        dragDX = nx - ox;
                        dragDY = ny - oy;

                        // center of translation
                        startX = ox;
                        startY = oy;

                        pointerXs.set(i, nx);
                        pointerYs.set(i, ny);

                    } else {

                        // further pointers give the scale from their distance to the first one
                        float dist1 = (pointerXs.get(i) - ox) * (pointerXs.get(i) - ox) +
                                (pointerYs.get(i) - oy) * (pointerYs.get(i) - oy);

                        dist1 = (float) Math.sqrt(dist1);

                        float dist2 = (ev.getX(j) - nx) * (ev.getX(j) - nx) +
                                (ev.getY(j) - ny) * (ev.getY(j) - ny);
                        dist2 = (float) Math.sqrt(dist2);

                        if (dist1 < scaleSlop) {
                            dist1 = scaleSlop;
                        }

                        if (dist2 < scaleSlop) {
                            dist2 = scaleSlop;
                        }

                        // With three or more pointers the scale ratios of every further pointer
                        // are multiplied.
                        scaleFactor = (dist2 / dist1) * scaleFactor;

                        pointerXs.set(i, ev.getX(j));
                        pointerYs.set(i, ev.getY(j));
                    }
                }

                // track cumulated drag length
                touchCumDX += Math.abs(dragDX);
                touchCumDY += Math.abs(dragDY);

            }

            // one finger up
            if (action == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP) {
                final int pointerId = ev.getPointerId(ev.getActionIndex());

                // Walks backwards so removing an entry does not skip the next one.
                for (int i = pointerIds.size() - 1; i >= 0; --i) {
                    if (pointerIds.get(i) == pointerId) {
                        pointerIds.remove(i);
                        pointerXs.remove(i);
                        pointerYs.remove(i);
                    }
                }
            }

            // all finger up
            if (action == MotionEvent.ACTION_CANCEL) {
                pointerIds.clear();
                pointerXs.clear();
                pointerYs.clear();
            }

            // general filter
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                released = false;
                moved = false;
                // Remembers whether this down comes within 250ms of the last tap, for double tap
                // detection.
                wasPendingTap = pendingTap;
                pendingTap = false;
                longPressed = false;

                removeMessages(MSG_TAP);
                sendEmptyMessageDelayed(MSG_LONG_PRESS, 500L);
                // A new touch stops any running pager, zoom or scroll animation.
                cancelAnimation();

            } else if (!released) {

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (moved) {
                            // track dragging
                            onDrag(dragDX, dragDY, startX, startY, scaleFactor);
                        } else if (touchCumDX > moveSlop || touchCumDY > moveSlop) {
                            moved = true;

                            removeMessages(MSG_LONG_PRESS);

                            // update drag lock
                            updateLock(touchCumDX > touchCumDY, touchCumDY > touchCumDX);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // release listener
                        onRelease(0f, 0f);
                        // cancel long press
                        removeMessages(MSG_LONG_PRESS);
                        break;

                    case MotionEvent.ACTION_UP:
                        if (moved) {
                            // release listener
                            onRelease(flingVX, flingVY);
                        } else {
                            // After a long press the release is not a tap.
                            if (!longPressed) {
                                // it's a tap event
                                if (wasPendingTap && Math.sqrt(
                                    (pressX - ev.getX()) * (pressX - ev.getX()) +
                                    (pressY - ev.getY()) * (pressY - ev.getY())) < doubleTapSlop) {
                                    onDoubleTap(ev.getX(), ev.getY());
                                } else {
                                    // wait for a possible second tap
                                    pendingTap = true;
                                    pressX = ev.getX();
                                    pressY = ev.getY();

                                    sendEmptyMessageDelayed(MSG_TAP, 250L);
                                }
                            }
                            // release listener
                            onRelease(0f, 0f);
                        }
                        // cancel long press
                        removeMessages(MSG_LONG_PRESS);
                        break;

                    default:
                        // another pointer went down or up, start dragging
                        if (!moved) {
                            moved = true;

                            removeMessages(MSG_LONG_PRESS);

                            updateLock(touchCumDX > touchCumDY, touchCumDY > touchCumDX);
                        }
                        break;
                }
            }
        }


        /**
         * Messages sent by indicating different timeouts.
         */
        protected static final int MSG_TAP = 0;
        protected static final int MSG_LONG_PRESS = 1;


        /**
         * Handler messages of the touch handler.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAP:
                    onTap(pressX, pressY);
                    // Cleared after the tap so a later down does not count as a second tap.
                    pendingTap = false;
                    break;

                case MSG_LONG_PRESS:
                    onLongPress(downX, downY);
                    // Marks the press so the following up is not taken as a tap.
                    longPressed = true;
                    break;
            }
        }

    }
}
