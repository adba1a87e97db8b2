/*
 * Manages two popup windows layered over the keyboard window, each a TouchLayout that holds pushed
 * views and tracks the shown ones in a list of weak references. Pushing a view adds it to a layer,
 * calls onAppear on it and hides every other child of that layer. Hiding calls onDisappear on
 * Attachable views, which animate to zero and then detach themselves, or removes plain views at
 * once. A layer's popup is shown when a child is added and dismissed when its last child leaves.
 * On the drag layer, vertical drags move an Adjustable view's progress between 0 and 1, and a
 * release settles it shown or hidden.
 */
package com.jalnelix.sword.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.PopupWindowCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.sword.common.view.TouchLayout;
import com.jalnelix.uikit.predraw.DragGestureDetector;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.jalnelix.uikit.util.ViewBounds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows views in two popup layers above the keyboard.
 *
 * <ul>
 * <li>"dragLayer": views pushed here can be dragged up or down to show or hide them.</li>
 * <li>"overlayLayer": views pushed here are hidden by a click on the layer.</li>
 * </ul>
 */
public abstract class CoupleService extends CombineService {

    /**
     * Both layers are built in onCreate, so every public method here expects onCreate to have run
     * first.
     */
    private DragLayer dragLayer;
    private OverlayLayer overlayLayer;
    /**
     * True between onWindowShown and onWindowHidden; both add methods drop views pushed while it
     * is false.
     */
    private boolean windowShown;

    @Override
    public void onCreate() {
        super.onCreate();
        windowShown = false;
        // Each layer takes the service as its Context and owns its own PopupWindow, which stays
        // hidden until a view is added.
        dragLayer = new DragLayer(this);
        overlayLayer = new OverlayLayer(this);
    }

    /**
     * Push a view to the drag layer. Other views on the layer are hidden.<br>
     * Only works while the window is shown and in portrait orientation.<br>
     */
    public void addToDragLayer(View view) {
        // A push while the window is hidden is ignored with no toast.
        if (windowShown) {
            // In landscape the view is not added; a short toast is shown instead.
            if (!UiScale.isPortrait(this)) {
                Toast.makeText(this, "此功能不支持在横屏状态下使用", Toast.LENGTH_SHORT).show();
            } else {
                dragLayer.showView(view);
            }
        }
    }

    /**
     * With false, removes all drag layer views at once; with true, hides every view.
     */
    public void dismissDragLayer(boolean animate) {
        // Works whether or not the window is shown; with false it closes the popup even when the
        // layer has no children.
        dragLayer.dismiss(animate);
    }

    /**
     * Push a view to the overlay layer. Other views on the layer are hidden.<br>
     * Only works while the window is shown and in portrait orientation.<br>
     */
    public void addToOverlayLayer(View view) {
        if (windowShown) {
            if (!UiScale.isPortrait(this)) {
                Toast.makeText(this, "此功能不支持在横屏状态下使用", Toast.LENGTH_SHORT).show();
            } else {
                overlayLayer.showView(view);
            }
        }
    }

    /**
     * With false, removes all overlay layer views at once; with true, hides every view.
     */
    public void dismissOverlayLayer(boolean animate) {
        overlayLayer.dismiss(animate);
    }

    /**
     * Takes the keyboard height adjuster (pushed by the tools grid) off the overlay layer, as
     * dismissOverlayLayer does.
     */
    public void dismissAdjustHeightView(boolean animate) {
        // Clears the whole overlay layer, not only the adjuster view, since it just forwards to
        // dismissOverlayLayer.
        dismissOverlayLayer(animate);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both layers are emptied at once before the superclass handles the change, so no pushed
        // view or popup stays up across it.
        dismissDragLayer(false);
        dismissOverlayLayer(false);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        windowShown = true;
    }

    @Override
    public void onWindowHidden() {
        // The flag is cleared first so nothing can be pushed while the layers are emptied; both
        // are cleared at once, with no animation.
        windowShown = false;
        dismissDragLayer(false);
        dismissOverlayLayer(false);
        super.onWindowHidden();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered to the drag layer first, then the overlay layer, then the superclass; a
        // layer consumes it only while its stack holds an entry, and then hides its views with
        // animation.
        return dragLayer.onKeyDown(keyCode, event) || overlayLayer.onKeyDown(keyCode, event) ||
                super.onKeyDown(keyCode, event);
    }

    /**
     * Called before a view is pushed to the drag layer; hides the overlay layer views.
     */
    @Override
    public void onStateChanged() {
        // DragLayer.showView calls this before adding its view, so a push to the drag layer always
        // animates the overlay layer's views out.
        dismissOverlayLayer(true);
    }

    /**
     * Views that a layer notifies when pushed (onAppear) or hidden (onDisappear); a layer does not
     * remove such a view itself, so onDisappear must lead to the view leaving its parent.
     */
    public interface Attachable {
        void onAppear();

        void onDisappear();

        /**
         * Detaches a view from its parent in a later message on the main thread, not during the
         * current call.
         */
        static class ViewRemover {
            private static Handler mainHandler = new Handler(Looper.getMainLooper());

            public static void removeFromParent(View view) {
                // The posted task holds only a weak reference, so a view collected before it runs
                // is skipped.
                WeakReference<View> ref = new WeakReference<View>(view);
                // Posting defers the removal until the current call has returned, which for
                // CoupleView may be its pre-draw callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        View v = ref.get();
                        if (v == null) {
                            return;
                        }
                        ViewParent parent = v.getParent();
                        // With no parent, or a parent that is not a ViewGroup, the view is left as
                        // is.
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(v);
                        }
                    }
                });
            }
        }
    }

    /**
     * A progress from 0 (hidden) to 1 (fully shown) that the drag layer reads and writes while the
     * user drags.
     */
    public interface Adjustable {
        float getValue();

        void setValue(float value);
    }

    /**
     * Base view for layer content: a ProgressTracker animates its show and hide progress, is
     * stepped once per frame from a pre-draw listener, and the view removes itself from its parent
     * once it has reached 0 after onDisappear.
     */
    public abstract static class CoupleView extends TouchLayout
            implements Attachable, Adjustable, ProgressTracker.ProgressUpdater {

        private ProgressTracker animator;
        /**
         * Set by onDisappear; only setupListeners clears it. While set, each pre-draw checks
         * whether the view has reached 0 and should be removed.
         */
        private boolean pendingHide;

        public CoupleView(Context context) {
            super(context);
            setupListeners();
        }

        public CoupleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupListeners();
        }

        public CoupleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setupListeners();
        }

        private void setupListeners() {
            pendingHide = false;
            animator = new ProgressTracker(this, this) {
                @Override
                protected long mapElapsed(long elapsed) {
                    // Any frame gap longer than 25 ms and shorter than 500 ms counts as 25 ms, so
                    // a slow frame moves the animation by one 25 ms step; 500 ms or more passes
                    // unchanged. Example: 40 gives 25, 10 gives 10, 600 gives 600.
                    return super.mapElapsed(elapsed > 25L && elapsed < 500L ? 25L : elapsed);
                }
            };
            // The pre-draw listener is registered only while attached, because the tree observer
            // belongs to the window the view is in.
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                // Keeps the listener from being added or removed twice if attach or detach events
                // repeat.
                private boolean registered = false;

                private ViewTreeObserver.OnPreDrawListener preDrawListener =
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Advances the animation once per frame before drawing; returning
                                // true lets the frame draw.
                                animator.step();
                                if (pendingHide) {
                                    removeWhenHidden();
                                }
                                return true;
                            }
                        };

                @Override
                public void onViewAttachedToWindow(View view) {
                    if (!registered) {
                        registered = true;
                        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    if (registered) {
                        registered = false;
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    }
                }
            });
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Progress is reapplied after the superclass has laid out the children, so a new
            // layout pass keeps the tracker's current state.
            animator.applyProgress();
        }

        @Override
        public void onAppear() {
            // Animates toward fully shown; pushEntry calls this, also when a drag release settles
            // the view back up.
            animator.setTarget(1f);
        }

        @Override
        public void onDisappear() {
            // The flag is set before the target so that the check below, and each later pre-draw,
            // can remove the view; if progress is already 0 it is removed now.
            pendingHide = true;
            animator.setTarget(0f);
            removeWhenHidden();
        }

        private void removeWhenHidden() {
            // Both progress and target must be 0, so a view still moving toward 0, or sent back
            // toward 1, stays attached.
            if (animator.getProgress() == animator.getTarget() && animator.getProgress() == 0f) {
                Attachable.ViewRemover.removeFromParent(this);
            }
        }

        @Override
        public float getValue() {
            return animator.getProgress();
        }

        @Override
        public void setValue(float value) {
            // The drag layer writes this on each move; onRelease then pushes or pops the view to
            // give it a final target.
            animator.setProgress(value);
        }
    }

    /**
     * Full-screen popup layer whose children sit at the bottom and can be dragged: vertical moves
     * change the top child's Adjustable progress, and release either pushes it (shown) or pops it
     * (hidden). A tap on empty space outside every child hides all children.
     */
    private class DragLayer extends TouchLayout implements DragGestureDetector.DragCallback {

        private DragGestureDetector gestureHelper;
        private PopupWindow popup;
        /**
         * Weak references to the views counted as shown; a view leaves this list as soon as it is
         * popped, even while its hide animation runs. Null and collected entries are pruned during
         * push and pop.
         */
        private ArrayList<WeakReference<Object>> stack;
        /**
         * Per-gesture state, reset in shouldStartDrag.
         */
        private boolean startedOutsideChildren = false, dragging = false;
        private float totalDx = 0f, totalDy = 0f;
        /**
         * The Adjustable being dragged in the current gesture, or null; cleared on release.
         */
        private Adjustable target;

        public DragLayer(Context context) {
            super(context);
            // Clickable, so View's default touch handling consumes touches that reach the layer
            // itself.
            setClickable(true);
            gestureHelper = new DragGestureDetector(this, this, false, true);
            popup = new PopupWindow();
            // With clipping off the popup may extend beyond the screen, which setPopupShowing
            // relies on when it moves the popup up by one display height.
            popup.setClippingEnabled(false);
            PopupWindowCompat.setWindowLayoutType(popup, WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA);
            popup.setContentView(this);
            stack = new ArrayList<WeakReference<Object>>();
        }

        public void showView(View view) {
            // Runs before adding, so the overlay layer starts hiding before this view appears.
            CoupleService.this.onStateChanged();
            // A view that implements InputCallback receives the typed text while it is on the
            // layer.
            if (view instanceof EditService.InputCallback) {
                CoupleService.this.setCallback((EditService.InputCallback) view);
            }
            // addView shows the popup before the child joins the layer.
            addView(view);
            // Walking from the last child down, the new view is pushed and every other child
            // popped, so only the new view stays tracked. Example with children A, B and a new C:
            // C is pushed, then B and A are popped and hidden.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child != null) {
                    if (child == view) {
                        pushEntry(child);
                    } else {
                        popEntry(child);
                    }
                }
            }
        }

        public void dismiss(boolean animate) {
            // False means an immediate clear with no animation; true means every child
            // animates out through popEntry.
            if (!animate) {
                // Dropping the stack means no later back press is consumed here; removeViewAt
                // skips the removeView override and Attachable children get no onDisappear, so the
                // popup is closed explicitly below.
                stack.clear();
                while (getChildCount() > 0) {
                    removeViewAt(0);
                }
                setPopupShowing(false);
            } else {
                // Children are popped from the last down because popEntry removes plain views from
                // the child list; Attachable views stay until they remove themselves, and the
                // popup closes when the last one leaves.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (child != null) {
                        popEntry(child);
                    }
                }
            }
        }

        private void pushEntry(Object childObject) {
            // Drop stale references and check if already tracked
            boolean add = true;
            for (int i = stack.size() - 1; i >= 0; i--) {
                WeakReference<Object> ref = stack.get(i);
                if (ref == null) {
                    stack.remove(i);
                    continue;
                }
                Object target = ref.get();
                if (target == null) {
                    stack.remove(i);
                    continue;
                }
                // An already tracked view is not added twice, but still gets onAppear again.
                if (childObject == target) {
                    add = false;
                }
            }
            if (add) {
                stack.add(new WeakReference<Object>(childObject));
            }
            if (childObject instanceof Attachable) {
                ((Attachable) childObject).onAppear();
            }
        }

        private void popEntry(Object childObject) {
            // Drop stale references and the entry itself
            for (int i = stack.size() - 1; i >= 0; i--) {
                WeakReference<Object> ref = stack.get(i);
                if (ref == null) {
                    stack.remove(i);
                    continue;
                }
                Object target = ref.get();
                if (target == null) {
                    stack.remove(i);
                    continue;
                }
                if (childObject == target) {
                    stack.remove(i);
                }
            }
            // Attachable views detach themselves once hidden; any other view is removed here,
            // which may close the popup.
            if (childObject instanceof Attachable) {
                ((Attachable) childObject).onDisappear();
            } else if (childObject instanceof View) {
                removeView((View) childObject);
            }
        }

        /**
         * Sizes the popup to the display in pixels and places its top-left at x 0 and y minus one
         * display height relative to the decor view. Example: on a 1920 px tall display the popup
         * is 1920 px tall and shown at y = -1920.
         */
        private void setPopupShowing(boolean show) {
            if (show) {
                // The service's window is a Dialog; its Window's decor view anchors the popup.
                View parentView = CoupleService.this.getWindow().getWindow().getDecorView();
                popup.setWidth(getResources().getDisplayMetrics().widthPixels);
                popup.setHeight(getResources().getDisplayMetrics().heightPixels);
                popup.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0,
                        -getResources().getDisplayMetrics().heightPixels);
            } else {
                // Passing null to setCallback ends the routing of typed text that showView may
                // have set up.
                setCallback(null);
                popup.dismiss();
            }
        }

        @Override
        public void addView(View child) {
            setPopupShowing(true);
            super.addView(child);
        }

        @Override
        public void removeView(View view) {
            super.removeView(view);
            // Closing on the last removal is what hides the popup after an animated dismiss, once
            // each CoupleView has removed itself through this override.
            if (getChildCount() == 0) {
                setPopupShowing(false);
            }
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            // Children added without params span the width, wrap their height and sit at the
            // bottom edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            return params;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back is consumed only while some view is still tracked; views already animating out
            // no longer count.
            if (keyCode == KeyEvent.KEYCODE_BACK && stack.size() != 0) {
                dismiss(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Each touch hook asks the detector first; a null answer means it made no decision,
            // and the default handling runs.
            Boolean result = gestureHelper.interceptTouchEvent(ev);
            return result != null ? result : super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            Boolean result = gestureHelper.handleDragMove(ev);
            return result != null ? result : super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Boolean result = gestureHelper.shouldConsumeTouch(ev);
            return result != null ? result : super.onInterceptTouchEvent(ev);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // The detector's cancelTap gets the flag before it is passed on up the parent chain.
            gestureHelper.cancelTap(disallowIntercept);
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }

        @Override
        public boolean shouldStartDrag(float x, float y) {
            // This flag is true when the touch begins outside every child, that is, on the empty
            // layer area.
            startedOutsideChildren = isTouchOutsideChildren(x, y);
            dragging = false;
            totalDx = 0f;
            totalDy = 0f;
            // Find the view to drag
            target = resolveTarget(null);
            // Always accepts, even with no draggable target, so onRelease still runs and a tap on
            // empty space can dismiss.
            return true;
        }

        @Override
        public boolean onMove(float dx, float dy) {
            // A touch on empty space must move more than 4 dp along either axis before it counts
            // as a drag; the sums use absolute values, so back-and-forth jitter also adds up.
            // Example at density 3 (12 px): moves of dy 5, -4, 4 reach 13, and that last move
            // already drags.
            if (startedOutsideChildren) {
                if (!dragging) {
                    float linearTh = getContext().getResources().getDisplayMetrics().density * 4f;
                    totalDx += Math.abs(dx);
                    totalDy += Math.abs(dy);
                    if (totalDx > linearTh || totalDy > linearTh) {
                        dragging = true;
                    }
                }
            } else {
                // A touch that began on a child drags from its first move.
                dragging = true;
            }
            if (dragging) {
                if (target != null) {
                    // The target is checked again on each move, so a view popped or collected
                    // mid-gesture is dropped.
                    target = resolveTarget(target);
                    if (target != null) {
                        int height = ((View) target).getHeight();
                        // The move is scaled by the target's height, and a downward move (positive
                        // dy) lowers progress. Example: a 400 px view at 0.8 dragged down 100 px
                        // gives 0.8 - 0.25 = 0.55; a height of 0 leaves the value as it was.
                        float nextValue = target.getValue() -
                                (height > 0 ? dy / height : 0f);
                        if (nextValue < 0f) {
                            nextValue = 0f;
                        } else if (nextValue > 1f) {
                            nextValue = 1f;
                        }
                        target.setValue(nextValue);
                    }
                }
            }
            return true;
        }

        @Override
        public void onRelease(float dx, float dy) {
            if (dragging) {
                if (target != null) {
                    target = resolveTarget(target);
                    if (target != null) {
                        // The release threshold is 0.4 dp. Below halfway the view is pushed only
                        // if dy is upward past the threshold, else popped; at halfway or above it
                        // is popped only if dy is downward past it. Example at density 3 (1.2 px):
                        // value 0.3 with dy -2 is pushed; 0.7 with dy 0.5 is pushed.
                        float linearTh = getContext().getResources().getDisplayMetrics().density * 0.4f;
                        if (target.getValue() < 0.5f) {
                            if (dy < -linearTh) {
                                pushEntry(target);
                            } else {
                                popEntry(target);
                            }
                        } else {
                            if (dy > linearTh) {
                                popEntry(target);
                            } else {
                                pushEntry(target);
                            }
                        }
                    }
                }
            } else if (startedOutsideChildren) {
                // A touch that began on empty space and never passed the drag threshold is a tap,
                // which hides every view with animation.
                dismiss(true);
            }
            target = null;
        }

        @Override
        public void onCancel() {
            // Handled as a release with no movement, so the target settles by its value alone:
            // below 0.5 it is popped, otherwise pushed.
            onRelease(0f, 0f);
        }

        /**
         * x and y are taken as screen coordinates, since they are tested against each child's
         * screen bounds; with no children the touch counts as outside.
         */
        private boolean isTouchOutsideChildren(float x, float y) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (ViewBounds.getScreenBounds(getChildAt(i)).contains((int) x, (int) y)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * With null the last child, drawn on top, is the candidate; otherwise the given object is
         * checked again. It qualifies only if it is Attachable, Adjustable and still on the stack,
         * so plain views and views already popped are never dragged.
         */
        private Adjustable resolveTarget(Object search) {
            Adjustable t = null;
            Object source = search;
            if (source == null) {
                int count = getChildCount();
                if (count > 0) {
                    source = getChildAt(count - 1);
                }
            }
            if (source instanceof Attachable && source instanceof Adjustable) {
                // Only views still tracked on the stack can be dragged
                boolean tracked = false;
                for (WeakReference<Object> ref : stack) {
                    if (ref != null && source == ref.get()) {
                        tracked = true;
                        break;
                    }
                }
                if (tracked) {
                    t = (Adjustable) source;
                }
            }
            return t;
        }
    }

    /**
     * Full-window popup layer with the same push and pop bookkeeping as the drag layer, but no
     * drag handling; a click on the layer itself hides every child with animation.
     */
    private class OverlayLayer extends TouchLayout {

        private PopupWindow popup;
        private ArrayList<WeakReference<Object>> stack;

        public OverlayLayer(Context context) {
            super(context);
            popup = new PopupWindow();
            popup.setContentView(this);
            stack = new ArrayList<WeakReference<Object>>();
            // Clicks that reach the layer because no child consumed them hide all views.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(true);
                }
            });
        }

        /**
         * Unlike the drag layer it does not call onStateChanged or set an input callback; the loop
         * that pushes the new view and pops the others is the same.
         */
        public void showView(View view) {
            addView(view);
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child != null) {
                    if (child == view) {
                        pushEntry(child);
                    } else {
                        popEntry(child);
                    }
                }
            }
        }

        /**
         * Same two modes as DragLayer.dismiss; the immediate mode skips onDisappear and closes the
         * popup directly.
         */
        public void dismiss(boolean animate) {
            if (!animate) {
                stack.clear();
                while (getChildCount() > 0) {
                    removeViewAt(0);
                }
                setPopupShowing(false);
            } else {
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (child != null) {
                        popEntry(child);
                    }
                }
            }
        }

        private void pushEntry(Object childObject) {
            // Drop stale references and check if already tracked
            boolean add = true;
            for (int i = stack.size() - 1; i >= 0; i--) {
                WeakReference<Object> ref = stack.get(i);
                if (ref == null) {
                    stack.remove(i);
                    continue;
                }
                Object target = ref.get();
                if (target == null) {
                    stack.remove(i);
                    continue;
                }
                if (childObject == target) {
                    add = false;
                }
            }
            if (add) {
                stack.add(new WeakReference<Object>(childObject));
            }
            if (childObject instanceof Attachable) {
                ((Attachable) childObject).onAppear();
            }
        }

        private void popEntry(Object childObject) {
            // Drop stale references and the entry itself
            for (int i = stack.size() - 1; i >= 0; i--) {
                WeakReference<Object> ref = stack.get(i);
                if (ref == null) {
                    stack.remove(i);
                    continue;
                }
                Object target = ref.get();
                if (target == null) {
                    stack.remove(i);
                    continue;
                }
                if (childObject == target) {
                    stack.remove(i);
                }
            }
            if (childObject instanceof Attachable) {
                ((Attachable) childObject).onDisappear();
            } else if (childObject instanceof View) {
                removeView((View) childObject);
            }
        }

        /**
         * The popup fills its anchor window from the top-left, unlike the drag layer's
         * display-sized window placed one display height up.
         */
        private void setPopupShowing(boolean show) {
            if (show) {
                View parentView = CoupleService.this.getWindow().getWindow().getDecorView();
                popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popup.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0, 0);
            } else {
                popup.dismiss();
            }
        }

        @Override
        public void addView(View child) {
            setPopupShowing(true);
            super.addView(child);
        }

        @Override
        public void removeView(View view) {
            super.removeView(view);
            // The popup closes once the last child is gone, including after an animated dismiss.
            if (getChildCount() == 0) {
                setPopupShowing(false);
            }
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            return params;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // CoupleService.onKeyDown calls this only after the drag layer declined the key.
            if (keyCode == KeyEvent.KEYCODE_BACK && stack.size() != 0) {
                dismiss(true);
                return true;
            }
            return false;
        }
    }
}
