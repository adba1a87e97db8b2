package com.jalnelix.refresh;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;

import com.jalnelix.uikit.predraw.ProgressTracker;

import java.lang.ref.WeakReference;

/**
 * A view with pull-to-refresh and load-more support around a nested scrollable child (its first child). Only one
 * {@link RefreshListener} and one {@link LoadMoreListener} can be attached to this view at a time.
 */
public class RefreshView extends NestedParent implements RefreshCompat.ViewMonitor.ScrollCallback, ProgressTracker.ProgressUpdater {

    // Listener interfaces for the actions that can be taken on the view.

    /**
     * A simple, listener-only interface for performing a view refresh. The listener is called from a release
     * gesture or from {@link #triggerLoad(boolean)}. The user of this view should tell the view through
     * {@link #finishLoad(boolean, int)} when the refresh operation has completed.
     */
    public interface RefreshListener {
        public abstract void onRefresh();
    }
    /**
     * A simple, listener-only interface for performing a load-more action on the view. The listener is called from a
     * release gesture or when the target position is reached. The user of this view should tell the view through
     * {@link #finishLoad(boolean, int)} when the load-more operation has completed.
     */
    public interface LoadMoreListener {
        public abstract void onLoadMore();
    }

    /**
     * A child of the {@link RefreshView} may implement this interface to follow the offset, the content size and
     * the state changes of the view.
     */
    protected static interface RefreshChild {
        /**
         * Callback fired after a layout of the view.
         *
         * @param size The content size of the nested child.
         */
        public abstract void onSizeChanged(int size);
        /**
         * Callback fired when the view is scrolled, so that any tippers can be aligned accordingly.
         *
         * @param offset The current offset to the default, 0 position.
         */
        public abstract void onOffset(float offset);
        /**
         * Callback fired whenever the state flags of the view change. Take note that the actual refresh/load-more
         * operation should never be triggered within this callback.
         */
        public abstract void onStateChanged(boolean refreshing, boolean loadingMore, boolean reachedEnd, boolean refreshFailed, boolean loadMoreFailed);
    }

    // These values indicate the current operations and states of the view.

    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean reachedEnd = false;
    private boolean refreshFailed = true;
    private boolean loadMoreFailed = false;

    // This is the specific position in the dataset to respond to load-more requests from. In the case that
    // invalid (-1) value is given, then the view is not allowed to auto-load-more.

    private int targetPosition = -1;

    // This value configures whether the view can be pulled down or up.

    private boolean enablePullDown = true;
    private boolean enablePullUp = true;

    // Classes and variables pertaining to physics and animation.

    private class SpringScroller extends ProgressTracker {
        // A class for representing the physics of a spring, starting at a given position and velocity.
        private class SpringPhysics {

            public double settleValue;
            public long settleTime;

            private double stiffness;
            private double damping;

            private double initialPosition;
            private double initialVelocity;

            public SpringPhysics(double stiffness, double damping) {
                this.stiffness = stiffness;
                this.damping = damping;
            }

            // Pull the returned obj. for settleValue and settleTime.
            public SpringPhysics computeTrajectory(double initialPosition, double initialVelocity) {
                double angle;
                this.initialPosition = initialPosition;
                this.initialVelocity = initialVelocity;
                if(initialPosition == 0 && initialVelocity == 0) {
                    settleTime = 0;
                    settleValue = 0;
                } else {
                    if(initialPosition == 0) {
                        angle = Math.PI;
                    } else {
                        // The ratio v0/x0 + damping/2 decides the phase at which the velocity
                        // first reaches zero; a zero ratio means a quarter period.
                        if((angle = initialVelocity / initialPosition + damping / 2.0) == 0) {
                            angle = Math.PI / 2.0;
                        } else {
                            // The discriminant root is sqrt(stiffness - damping^2/4), so the
                            // spring must be underdamped; with the constants used, 0.00025 -
                            // 0.0266^2/4 is about 0.0000731, giving an angular frequency near
                            // 0.00855 per millisecond.
                            angle =  Math.atan(-Math.sqrt(stiffness - damping * damping / 4.0) / angle);
                        }
                        // atan returns values in (-pi/2, pi/2], so the angle is shifted into (0,
                        // pi] to give the first positive time at which the velocity is zero.
                        if(angle <= 0) angle += Math.PI;
                    }
                    // settleTime is the first turning point in milliseconds. With the default
                    // spring and an angle of pi it is about pi / 0.00855, roughly 367 ms.
                    settleTime = (long)(angle / Math.sqrt(stiffness - damping * damping / 4.0));
                    // settleValue is the velocity of the damped oscillator at settleTime, taken
                    // from the derivative of positionAt.
                    settleValue = (-(damping / 2.0) * initialVelocity - stiffness * initialPosition) / Math.sqrt(stiffness - damping * damping / 4.0) *
                            Math.sin(Math.sqrt(stiffness - damping * damping / 4.0) * settleTime) +
                            Math.cos(Math.sqrt(stiffness - damping * damping / 4.0) * settleTime) * initialVelocity;
                    settleValue *= Math.pow(Math.E, -damping / 2.0 * settleTime);

                }
                return this;
            }

            public double positionAt(long time) {
                // This is the closed-form position of an underdamped spring at the given time in
                // milliseconds, starting from initialPosition with initialVelocity.
                double value = (initialVelocity + (damping / 2.0) * initialPosition) / Math.sqrt(stiffness - damping * damping / 4.0) *
                        Math.sin(Math.sqrt(stiffness - damping * damping / 4.0) * time) +
                        initialPosition * Math.cos(Math.sqrt(stiffness - damping * damping / 4.0) * time);
                value *= Math.pow(Math.E, -(damping / 2.0) * time);
                return value;
            }

        }

        private long startTime = 0;
        private SpringPhysics spring;
        private boolean animating = false;

        /**
         * The spring starts from the current offset in pixels with the fling velocity. It only
         * runs if the time already elapsed is shorter than the time to the first turning point.
         */
        public void startAnimation(long animationTime, float velocity) {
            if(animating) return;
            float progress = super.getProgress();
            // Setting the progress to itself pins the tracker at its current value before the
            // spring takes over.
            super.setProgress(progress);
            spring.computeTrajectory(progressToDistance(progress), velocity);
            if(animationTime < spring.settleTime) {
                animating = true;
                // The start time is moved back by the elapsed time, so the animation carries on
                // from the point the fling has already reached.
                startTime = AnimationUtils.currentAnimationTimeMillis() - animationTime;
                RefreshView.this.postInvalidate();
            }
        }

        public SpringScroller() {
            super(RefreshView.this, RefreshView.this, 0.5f);
            spring = new SpringPhysics(0.00025, 0.0266);
        }

        @Override
        public float getProgress() {
            return super.getProgress();
        }

        @Override
        public void setProgress(float progress) {
            // Any explicit progress or target change stops the spring and cancels a pending
            // delayed reset.
            if(animating) {
                animating = false;
            }
            handler.cancelReset();
            super.setProgress(progress);
        }

        @Override
        public float getTarget() {
            // While the spring is running, the target reads as neutral. This stops finishLoad from
            // scheduling a reset during the animation.
            return animating ? 0.5f : super.getTarget();
        }

        @Override
        public void setTarget(float target) {
            if(animating) {
                animating = false;
            }
            handler.cancelReset();
            super.setTarget(target);
        }

        @Override
        public void step() {
            super.step();

            if(animating) {
                long deltaT = AnimationUtils.currentAnimationTimeMillis() - startTime;
                // The time is clamped at zero so that a clock read earlier than startTime never
                // gives a negative time.
                if(deltaT < 0) { deltaT = 0; }
                if(deltaT < spring.settleTime) {
                    super.setProgress(distanceToProgress((float)spring.positionAt(deltaT)));
                    RefreshView.this.postInvalidate();
                } else {
                    // Once the first turning point is reached, the view snaps to neutral and the
                    // animation ends.
                    super.setProgress(0.5f);
                    animating = false;
                }
            }
        }
    }

    private static class ResetHandler extends Handler {
        /**
         * The handler holds the view weakly, so a delayed reset message does not keep a detached
         * view alive.
         */
        private WeakReference<RefreshView> viewRef;
        public ResetHandler(RefreshView view) {
            viewRef = new WeakReference<RefreshView>(view);
        }
        public void scheduleReset(long delay) {
            // A delay of zero or less resets at once on the calling thread instead of posting a
            // message.
            if (delay <= 0) {
                handleMessage(null);
            } else {
                sendEmptyMessageDelayed(0, delay);
            }
        }
        public void cancelReset() {
            removeMessages(0);
        }
        @Override
        public void handleMessage(Message msg) {
            RefreshView view = viewRef == null ? null : viewRef.get();
            if(view != null) {
                view.scroller.setTarget(0.5f);
            }
        }
    }

    // Maximum pull distance, the mean of the screen width and height.
    private float viewSize = (getContext().getResources().getDisplayMetrics().widthPixels
            + getContext().getResources().getDisplayMetrics().heightPixels) / 2;
    // Animation timing for the spring, top/bottom threshold values as well as the duration.
    private float tension = 0.346f;
    private float decay = 0.75f;
    private float topThreshold = 0;
    private float bottomThreshold = 0;
    private long duration = 618;
    private long topDuration = 0;
    private long bottomDuration = 0;
    // Triggering listeners for various supported view actions.
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    // Flag for whether the view is un-pulling itself.
    private boolean resetting = false;
    // Flag for whether a fling at an edge of the nested child starts the spring animation.
    private boolean flingEnabled = false;
    // Flag for whether the scroll of the nested child has to be restored after a touch event is dispatched.
    private boolean childConsumed = false;
    // Flag for whether the nested child should still be monitored before the next draw.
    private boolean pendingMonitor = false;
    // Whether the nested child scrolls horizontally; vertical by default.
    private boolean horizontal = false;
    // Scroller that moves the view between the pulled positions, including the spring animation after a fling.
    private SpringScroller scroller = new SpringScroller();
    // Internal handler for the scheduled reset of the content after a certain amount of time.
    private ResetHandler handler = new ResetHandler(this);

    // Constructors. When the view is created, init delegates are configured.
    public RefreshView(Context context) {
        super(context);
        initMonitors();
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMonitors();
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMonitors();
    }

    private void initMonitors() {
        // Loadmore monitor is configured, so that when the configured position outputs the layout to the view, it
        // triggers a loadmore action.
        RefreshView.this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            private boolean monitoring = false;
            private boolean attached = false;

            private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The orientation and content size are read again after every layout, because
                    // the nested child may change.
                    RefreshView.this.horizontal = RefreshCompat.OrientationUtil.isHorizontal(RefreshView.this.getNestedChild());
                    int scrollSize = RefreshCompat.ContentSize.getContentSize(RefreshView.this.getNestedChild());
                    // Notify all children that they should resize correspondingly.
                    for(int i = RefreshView.this.getChildCount() - 1; i >= 0; i--) {
                        View child = RefreshView.this.getChildAt(i);
                        if(child instanceof RefreshChild) {
                            ((RefreshChild)child).onSizeChanged(scrollSize);
                        }
                    }
                }
            };

            private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // A pending monitor request is retried before each draw until it succeeds.
                    if(pendingMonitor && !monitoring) {
                        monitoring = RefreshCompat.ViewMonitor.monitor(RefreshView.this, RefreshView.this.getNestedChild());
                    }
                    // If the cursor indicates the view has scrolled passed to the end, then start a load more
                    // action.
                    if(targetPosition >= 0 && !loadMoreFailed &&
                            RefreshCompat.EndReachChecker.isAtEnd(targetPosition, getNestedChild())) {
                        triggerLoad(false);
                    }
                    return true;
                }
            };

            @Override
            public void onViewAttachedToWindow(View view) {
                if(!attached) {
                    attached = true;
                    RefreshView.this.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                    RefreshView.this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if(attached) {
                    attached = false;
                    RefreshView.this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    RefreshView.this.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                }
            }
        });
    }

    // Configure whether to enable pull-down and/or pull-up behavior.

    public void setPullEnabled(boolean enablePullDown, boolean enablePullUp) {
        this.enablePullDown = enablePullDown;
        this.enablePullUp = enablePullUp;
    }

    // When enabled, a touch delegate forwards the touches to the nested child; otherwise the touch delegate is
    // removed.
    public void setTouchInterceptEnabled(boolean enabled) {
        setTouchDelegate(enabled ? new TouchDelegate(new Rect(), RefreshView.this) {
            // The child that the current touch sequence is forwarded to, or null once forwarding fails.
            private View touchedChild = null;
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchedChild = getNestedChild();
                        break;
                }
                // Forward and set internal state as appropriate.
                touchedChild = touchedChild != null && RefreshCompat.TouchForwarder.dispatchTouch(event, touchedChild) ? touchedChild : null;
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchedChild = null;
                        break;
                }
                // The delegate consumes every event while touch intercepting is enabled.
                return true;
            }
        } : null);
    }

    // Enable/disable the load more actions. Only those positions that are greater than or equal to 0 are considered
    // valid values for automated load more behavior.
    public void setTargetPosition(int cursorPosition) {
        this.targetPosition = cursorPosition;
    }

    // Starts a refresh (top) or a load-more action and calls its listener, if the view allows it. The view itself
    // is not moved.
    public boolean triggerLoad(boolean top) {
        // Begin only if possible.
        if(top  ? tryStart(true) : tryStart(false)) {
            // tryStart only succeeds when the matching listener is non-null, so these calls never
            // receive a null listener.
            if (top) { refreshListener.onRefresh(); } else { loadMoreListener.onLoadMore(); }
            return true;
        }
        return false;
    }

    // This procedure cleans up refreshing state of the view. The correct state type must be provided, so that the
    // view behaves correctly.

    public void finishLoad(boolean top, int state) {
        boolean loadFinished;
        // The result is applied only if the matching operation is in progress; a late or duplicate
        // finish is ignored.
        if(top  ? refreshing : loadingMore) {
            loadFinished = true;
            if(top) {
                refreshing = false;
            } else {
                loadingMore = false;
            }
        } else {
            loadFinished = false;
        }
        // State 2 and state 3 set the flags below; any other state only ends the operation.
        if(loadFinished) {
            switch (state) {
                case 2:
                    reachedEnd = true;
                    break;
                case 3:
                    if(top) {
                        refreshFailed = true;
                    } else {
                        loadMoreFailed = true;
                    }
            }
            notifyChildStates();
            // User is not manipulating the view, don't forget to return
            // back to neutral position if the progress is non-neutral.
            float target = scroller.getTarget();
            if(!isTracking() && target != 0.5f) {
                handler.cancelReset();
                // The view returns to neutral after topDuration or bottomDuration only when it is
                // held on the side of the finished operation; otherwise it returns at once.
                handler.scheduleReset(top ? (target > 0.5f ? topDuration : 0) : (target < 0.5f ? bottomDuration : 0));
            }
        }
    }

    // Moves the view to the top threshold if it is pulled down and not touched, then starts a refresh and calls
    // the listener. Returns whether the view was moved.
    public boolean handleRelease(boolean top) {
        boolean refresh = false;
        if(top && !isTracking() && !resetting) {
            if(refresh = (scroller.getProgress() >= 0.5f)) {
                // A negative duration means the view is not held at the threshold while
                // refreshing.
                scroller.setTarget(topDuration >= 0 ? distanceToProgress(topThreshold) : 0.5f);
            }
        }
        // Clearing the flag first lets tryStart(true) start a refresh again even if one is already
        // running.
        refreshing = false;
        if(tryStart(true)) {
            refreshListener.onRefresh();
        }
        return refresh;
    }

    // The nested scrollable child tracked by this view is its first child.
    protected View getNestedChild() {
        return getChildAt(0);
    }

    // Configure top and bottom thresholds. This is needed to know when to start refresh and load more actions.
    // The duration is the delay before the view returns to the neutral position after the action finished.
    protected void setTopThreshold(float threshold, long duration) {
        // Thresholds are stored as magnitudes; the bottom threshold is negated where it is used.
        this.topThreshold = Math.abs(threshold);
        topDuration = duration;
    }

    protected void setBottomThreshold(float threshold, long duration) {
        this.bottomThreshold = Math.abs(threshold);
        bottomDuration = duration;
    }

    // Only actions that can be switched to the loading state will be stored. Any other states will cause the dataset
    // to be incorrectly represented.
    private boolean tryStart(boolean top) {
        boolean loadStarted = false;
        if(top) {
            if(!refreshing && refreshListener != null) {
                refreshing = true;
                loadingMore = false;
                // A refresh clears every failure and no-more flag, which allows load-more again
                // afterwards.
                reachedEnd = refreshFailed = loadMoreFailed = false;
                loadStarted = true;
            }
        } else {
            // Load-more is blocked while refreshing, after a refresh failure, or when there are no
            // more pages. refreshFailed starts out true, so a refresh must run first.
            if(!refreshing && !loadingMore && !reachedEnd && !refreshFailed && loadMoreListener != null) {
                loadingMore = true;
                loadMoreFailed = false;
                loadStarted = true;
            }
        }
        if(loadStarted) {
            notifyChildStates();
            return true;
        }
        return false;
    }

    // Convenience method for broadcasting a state change to all of the View's direct children.
    private void notifyChildStates() {
        for(int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if(child instanceof RefreshChild) {
                ((RefreshChild)child).onStateChanged(refreshing, loadingMore, reachedEnd, refreshFailed, loadMoreFailed);
            }
        }
    }

    // Scroll callbacks of the monitored nested child and of the nested scroll delegate.

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollEnd(long millis, float velocityX, float velocityY) {
        float velocity = horizontal ? velocityX : velocityY;
        // Some shenanigans to discover whether the scroll view is at the extremes of its abilities.
        if(!isTracking() && !resetting && flingEnabled && scroller.getProgress() == 0.5f && scroller.getTarget() == 0.5f) {
            if((enablePullDown && RefreshCompat.ScrollableChecker.isAtEdge(true, getNestedChild()) && velocity > 0) || // Top end, allowed to fling
                    (enablePullUp && RefreshCompat.ScrollableChecker.isAtEdge(false, getNestedChild()) && velocity < 0)) { // Bottom end, allowed to fling
                scroller.startAnimation(millis, velocity);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!resetting) {
            float progress = scroller.getProgress();
            // If the view is pulled but the child can no longer move toward that edge, the view
            // starts returning to neutral and ignores pulls until it reaches neutral.
            if(progress != 0.5f && !RefreshCompat.ScrollableChecker.isAtEdge(progress > 0.5f, getNestedChild())) {
                resetting = true;
                scroller.setTarget(0.5f);
            }
        }
        // The flag is reset before dispatch, because onScroll sets it during the dispatch.
        childConsumed = false;
        boolean consumed = super.dispatchTouchEvent(ev);
        // If the scroll of the nested child was saved meanwhile, then restore it.
        if(childConsumed) {
            RefreshCompat.ScrollRestorer.restoreScroll(getNestedChild());
        }
        return consumed;
    }

    @Override
    public void onTouchDown() {
        // When a touch-down event comes, the view is held at its current progress.
        if(!resetting) {
            scroller.setProgress(scroller.getProgress());
        }
    }

    @Override
    public boolean canScroll(float x, float y) {
        float deltaY = horizontal ? x : y;
        if(!resetting) {
            if (deltaY == 0) {
                if (scroller.getProgress() != 0.5f) return true;
                return false;
            } else {
                float distance = progressToDistance(scroller.getProgress());
                // From neutral, a pull starts only if that direction is enabled and the scroll
                // checker allows it.
                if(distance == 0 && ((deltaY < 0 ? !enablePullDown : !enablePullUp) ||
                        !RefreshCompat.ScrollableChecker.isAtEdge(deltaY < 0, getNestedChild()))) {
                    return false;
                }
                // The math is worked out for a positive pull, so negative offsets are mirrored and
                // then mirrored back.
                boolean reflectY = (distance < 0 || (distance == 0 && deltaY > 0));
                if(reflectY) {
                    deltaY *= -1;
                    distance *= -1;
                }
                // The current distance is mapped back to the unbounded drag length, using d = S -
                // S*(x/(tS)+1)^(-t). The delta is then added without crossing zero, and the result
                // is mapped forward again. As a result, the distance approaches viewSize but never
                // reaches it.
                double xo = Math.pow(viewSize / (viewSize - distance), 1 / tension) * (viewSize * tension) - viewSize * tension;
                xo = (xo - deltaY) * xo < 0 ? 0 : xo - deltaY;
                xo = viewSize - viewSize * Math.pow(xo / (tension * viewSize) + 1, -tension);
                xo *= reflectY ? -1 : 1;
                scroller.setProgress(distanceToProgress((float)xo));
            }
        }
        return true;
    }

    @Override
    public void onScroll(float deltaX, float deltaY) {
        // Descend to the actual dimension the view is tracking.
        deltaY = horizontal ? deltaX : deltaY;
        // Whether the child consumes some scroll event determines whether to restore its scroll pos.
        childConsumed = RefreshCompat.ScrollRestorer.saveScroll(deltaY, getNestedChild());
    }

    @Override
    public void onTouchUp() {
        if(!resetting) {
            float distance = progressToDistance(scroller.getProgress());
            if(distance > topThreshold) {
                if(tryStart(true)) {
                    scroller.setTarget(topDuration >= 0 ? distanceToProgress(topThreshold) : 0.5f);
                    refreshListener.onRefresh();
                    return;
                }
            } else if(targetPosition < 0 && distance < -bottomThreshold) {
                if(tryStart(false)) {
                    scroller.setTarget(bottomDuration >= 0 ? distanceToProgress(-bottomThreshold) : 0.5f);
                    loadMoreListener.onLoadMore();
                    return;
                }
            }
            scroller.setTarget(0.5f);
        }
    }

    @Override
    public boolean isSettled() {
        return scroller.getProgress() == 0.5f;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        scroller.step();
    }

    @Override
    public float computeStep(float progress, float target) {
        return Math.max(
                (float) (Math.pow(Math.abs(target - progress), decay) * Math.pow(0.1, 1 - decay) / ((1 - decay) * duration)),
                2.777778e-7f);
    }

    @Override
    public void applyValue(View view, float progress) {
        float displacement;
        if(progress == 0.5f) {
            // Reaching neutral ends the resetting state, and pulls are accepted again.
            resetting = false;
        }
        displacement = progressToDistance(progress);
        // The child is scrolled by the negative offset, so a positive pull moves the content down
        // or to the right.
        view.scrollTo(horizontal ? (int) -displacement : 0, !horizontal ? (int) -displacement : 0);
        for(int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if(child instanceof RefreshChild) {
                ((RefreshChild)child).onOffset(displacement);
            }
        }
    }

    // Helper algorithms for conversion between the half-size progress and the actual displacement in pixels.

    private float progressToDistance(float progress) {
        // Progress 0.5 is neutral, and progress 0 to 1 spans -viewSize to +viewSize. For example,
        // 0.75 with a viewSize of 1500 gives 750 px.
        return (progress - 0.5f) * 2 * viewSize;
    }

    private float distanceToProgress(float distance) {
        return distance / (2 * viewSize) + 0.5f;
    }

    public void setListeners(RefreshListener refreshing, LoadMoreListener loading) {
        refreshListener = refreshing;
        loadMoreListener = loading;
        notifyChildStates();
    }

    public void setRefreshListener(RefreshListener refreshing) {
        // This also removes the load-more listener.
        setListeners(refreshing, null);
    }

}
