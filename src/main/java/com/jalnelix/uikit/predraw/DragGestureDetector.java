/*
 * Turns raw touch events from a parent's intercept and touch handlers into drag callbacks.
 * interceptTouchEvent must see every event first. It feeds a VelocityTracker and follows up to
 * five pointers by id, summing their movement since the last event into deltaX/deltaY. Once total
 * movement passes the touch slop it locks a direction, and it calls shouldStartDrag, onRelease or
 * onCancel. handleDragMove and shouldConsumeTouch, called afterwards from onTouchEvent, read the
 * deltas and consume flag that call left behind; each ACTION_DOWN resets the gesture state.
 */
package com.jalnelix.uikit.predraw;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;

public class DragGestureDetector {
    public interface DragCallback {
        boolean shouldStartDrag(float rawX, float rawY);

        boolean onMove(float dx, float dy);

        void onRelease(float velocityX, float velocityY);

        void onCancel();
    }


    private DragCallback listener;
    private View view;

    private VelocityTracker velocityTracker;

    private boolean pointerActive = false;
    /**
     * Slot arrays for up to five pointers: -1 marks a free slot, and startXs/startYs hold each
     * pointer's screen position at the previous event, not at its down. A sixth simultaneous
     * pointer finds no slot and is ignored.
     */
    private int[] pointerIds = new int[5];
    private float[] startXs = new float[5];
    private float[] startYs = new float[5];

    // 记录的数据
    private float downRawX = 0f;
    private float downRawY = 0f;
    private boolean intercepted = false;
    private float deltaX = 0f;
    private float deltaY = 0f;
    private float totalAbsX = 0f;
    private float totalAbsY = 0f;
    private float touchSlop = 0f;
    /**
     * Bit flags: bit 0 is horizontal and bit 1 is vertical, so 3 means both.
     */
    private int orientation = 0;
    /**
     * 0 until the slop is passed; then 1 if the dominant axis is one the view was declared to
     * scroll in, and -1 otherwise.
     */
    private int lockedDirection = 0;
    private boolean needsParentLock = false;
    /**
     * Once a direction locks to 1 while a tap is still possible, the next event turns the gesture
     * into a consumed drag; cancelTap(true) before that prevents it.
     */
    private boolean mayBeTap = false;
    private boolean consumeDrag = false;
    private float velocityX = 0f;
    private float velocityY = 0f;

    public DragGestureDetector(DragCallback listener) {
        // With no view, the touch slop is 0 and there is no scroll axis, so the first nonzero
        // movement in any direction locks to -1.
        this(listener, null, false, false);
    }


    /**
     * 创建拖拽手势识别器
     *
     * @param listener         拖拽手势识别时的监听器
     * @param view             被监听的视图
     * @param horizontalScroll 监听View的水平滚动方向是否有滚动
     * @param verticalScroll   监听View的垂直滚动方向是否有滚动。如果这个值和horizontalScroll都是true，将忽略所有方向优先级
     */
    public DragGestureDetector(DragCallback listener, View view, boolean horizontalScroll,
                               boolean verticalScroll) {
        for (int i = 0; i < pointerIds.length; i++) {
            pointerIds[i] = -1;
        }

        this.listener = listener;

        if (view != null) {
            this.view = view;
            // A slop of 4 dp: 4 px at density 1, 12 px at density 3.
            touchSlop = 4f * this.view.getContext().getResources().getDisplayMetrics().density;

            // 0 - 无滚动方向，1 - 水平方向，2 - 垂直，3 - 水平和垂直
            orientation = 0;
            if (verticalScroll) {
                if (horizontalScroll) {
                    orientation = 3;
                } else {
                    orientation = 2;
                }
            } else {
                if (horizontalScroll) {
                    orientation = 1;
                } else {
                    orientation = 0;
                }
            }
        }
    }

    public boolean isPointerActive() {
        return pointerActive;
    }

    // region 事件编排

    /**
     * 在父视图的onInterceptTouchEvent中调用，返回是否拦截拖拽原始事件
     *
     * @param ev 原始触摸事件
     * @return 只有返回非null时，表示拖拽手势识别器拦截了该事件，可以直接返回该值。
     * 返回null时，表示拖拽手势识别器未拦截该事件，子视图可以继续监听该事件
     */
    public Boolean interceptTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Units of 1 give velocity in pixels per millisecond; these are the values later
                // passed to onRelease.
                velocityTracker.computeCurrentVelocity(1);
                velocityX = velocityTracker.getXVelocity();
                velocityY = velocityTracker.getYVelocity();
            // ACTION_UP falls through, so the tracker is recycled on both up and cancel; the next
            // event obtains a fresh one.
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }


        int action = ev.getAction();
        int actionMasked = ev.getActionMasked();


        if (action == MotionEvent.ACTION_DOWN) {
            // A down while pointers are still tracked means the previous gesture never ended, so
            // all slots are freed first.
            if (pointerActive) {
                for (int i = 0; i < pointerIds.length; i++) {
                    pointerIds[i] = -1;
                }
                pointerActive = false;
            }

            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
            totalAbsX = 0f;
            totalAbsY = 0f;
            lockedDirection = 0;
            needsParentLock = true;
            mayBeTap = true;
            consumeDrag = false;
        }

        // Deltas cover only this event; handleDragMove reads them, so it must run after this call
        // for the same event.
        deltaX = 0f;
        deltaY = 0f;

        // Takes effect on the event after the lock, not on the one that set it.
        if (lockedDirection > 0 && mayBeTap) {
            mayBeTap = false;
            consumeDrag = true;
        }


        // Plain getAction() equals DOWN, MOVE, UP or CANCEL directly, but POINTER_DOWN and
        // POINTER_UP carry the pointer index in their upper bits, so those need the masked value.
        if (action == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            // 启动一个新的track
            int pointerId = ev.getPointerId(ev.getActionIndex());
            for (int i = 0; i < pointerIds.length; i++) {
                if (pointerIds[i] == -1) {
                    pointerIds[i] = pointerId;
                    startXs[i] = pointerRawX(ev, ev.getActionIndex());
                    startYs[i] = pointerRawY(ev, ev.getActionIndex());

                    pointerActive = true;
                    break;
                }
            }
        }

        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < pointerIds.length; i++) {
                // A pointer still held in a slot but missing from this event gets index -1 from
                // findPointerIndex and is skipped.
                int ptrIdx = pointerIds[i] != -1 ? ev.findPointerIndex(pointerIds[i]) : -1;
                if (ptrIdx == -1) {
                    continue;
                }

                float final_x = pointerRawX(ev, ptrIdx);
                float dx = final_x - startXs[i];
                // Moving the stored start to the current position makes the next delta
                // incremental. Deltas from all tracked pointers add up, so two fingers moving 5 px
                // together give 10.
                startXs[i] += dx;
                deltaX += dx;

                float final_y = pointerRawY(ev, ptrIdx);
                float dy = final_y - startYs[i];
                startYs[i] += dy;
                deltaY += dy;
            }

            float dx = Math.abs(deltaX);
            float dy = Math.abs(deltaY);

            totalAbsX += dx;
            totalAbsY += dy;

            // Example with vertical-only scrolling (orientation 2) and slop 4: totals of x 3 and y
            // 6 lock on y, and 2 / 2 == 1 gives 1. Had x led instead, 2 % 2 == 0 would give -1.
            // Equal totals fall to the vertical branch.
            if (lockedDirection == 0) {
                if (totalAbsX > totalAbsY) {
                    if (totalAbsX > touchSlop) {
                        lockedDirection = orientation % 2 == 1 ? 1 : -1;
                    }
                } else {
                    if (totalAbsY > touchSlop) {
                        lockedDirection = orientation / 2 == 1 ? 1 : -1;
                    }
                }
            }
        }

        if (action == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP) {
            // 结束当前的track
            int pointerId = ev.getPointerId(ev.getActionIndex());
            boolean cont = false;
            // Frees the lifted pointer's slot and checks whether any other slot is still in use.
            for (int i = 0; i < pointerIds.length; i++) {
                if (pointerIds[i] == pointerId) {
                    pointerIds[i] = -1;
                }
                cont = cont || pointerIds[i] != -1;
            }
            pointerActive = cont;
        }

        if (action == MotionEvent.ACTION_CANCEL) {
            // 恢复pointer
            if (pointerActive) {
                for (int i = 0; i < pointerIds.length; i++) {
                    pointerIds[i] = -1;
                }
                pointerActive = false;
            }
        }

        // Asked at most once per gesture, and only for a lock along a declared scroll axis, so
        // ancestors stop intercepting the rest of the gesture.
        if (lockedDirection > 0 && needsParentLock) {
            needsParentLock = false;
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The callback's answer at down decides the whole gesture. If it declines, later
                // up and cancel events skip onRelease and onCancel, and every call until the next
                // down returns Boolean.FALSE instead of null.
                intercepted = !listener.shouldStartDrag(downRawX, downRawY);
                break;
            case MotionEvent.ACTION_UP:
                if (!intercepted) {
                    listener.onRelease(velocityX, velocityY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!intercepted) {
                    listener.onCancel();
                }
                break;
        }
        return intercepted ? false : null;
    }

    /**
     * 在父视图的onTouchEvent中调用，返回是否触发拖拽手势回调
     *
     * @param ev 原始触摸事件
     * @return 返回非null时，表示拖拽手势识别器触发了手势回调。拖拽时应当返回true，以消耗事件
     * 否则，表示父视图自行处理该事件
     */
    public Boolean handleDragMove(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Passes the summed movement computed by the preceding interceptTouchEvent call; a
                // false answer returns null, so the parent handles the event itself.
                if (listener.onMove(deltaX, deltaY)) {
                    return true;
                }
                break;
        }

        return null;
    }

    /**
     * 在父视图的onTouchEvent中调用，返回是否触发拖拽手势回调
     *
     * @param ev 原始触摸事件
     * @return 如果拖拽手势已识别成功，并已触发回调，则返回Boolean.TRUE，否则返回null
     */
    public Boolean shouldConsumeTouch(MotionEvent ev) {
        // Non-null only after a direction has locked along a declared axis while a tap was still
        // possible.
        return consumeDrag ? true : null;
    }

    /**
     * 通知DragGestureDetector「可能禁用Tap」状态
     *
     * @param disabled 是否禁用Tap
     */
    public void cancelTap(boolean disabled) {
        if (disabled) {
            mayBeTap = false;
        }
    }


    /**
     * getRawX and getX both refer to the first pointer, so their difference is the view's screen
     * offset; adding another pointer's view-local x gives that pointer's screen x. Example: rawX
     * 500, getX 100 and getX(1) 250 give 650.
     */
    private float pointerRawX(MotionEvent ev, int pointerIndex) {
        float rawX = ev.getRawX();              // 事件必然发生的源视图的rawX
        float eventX = ev.getX();               // 源视图拦截事件的rawX与事件被消耗的视图rawX的偏移量
        float pointerEventX = ev.getX(pointerIndex);    // pointer在被消耗的视图上的绝对x
        return rawX - eventX + pointerEventX;
    }

    private float pointerRawY(MotionEvent ev, int pointerIndex) {
        float rawY = ev.getRawY();              // 事件必然发生的源视图的rawY
        float eventY = ev.getY();               // 源视图拦截事件的rawY与事件被消耗的视图rawY的偏移量
        float pointerEventY = ev.getY(pointerIndex);    // pointer在被消耗的视图上的绝对y
        return rawY - eventY + pointerEventY;
    }

    // endregion
}
