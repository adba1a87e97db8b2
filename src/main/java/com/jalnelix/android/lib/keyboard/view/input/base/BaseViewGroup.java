/*
 * Adds to BaseInputGroup a TouchInterceptor that turns horizontal drags into cursor moves. A drag
 * detector accumulates the finger's offset. The interceptor claims the gesture once it is clearly
 * horizontal, then reports each whole step of 30dp to moveCursor.
 */
package com.jalnelix.android.lib.keyboard.view.input.base;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jalnelix.uikit.predraw.DragGestureDetector;

public abstract class BaseViewGroup extends BaseInputGroup {

    public BaseViewGroup(InputMethodService service) {
        super(service);
    }

    public abstract static class CursorManager implements TouchInterceptor {

        private float threshold;
        private DragGestureDetector gestureDetector;
        private float offsetX = 0, offsetY = 0;

        public CursorManager(Context context) {
            // One step is 30dp in pixels, for example 60px at density 2.
            threshold = 30 * context.getResources().getDisplayMetrics().density;
            gestureDetector = new DragGestureDetector(new DragGestureDetector.DragCallback() {
                @Override
                public boolean shouldStartDrag(float dx, float dy) {
                    // Offsets restart from zero whenever the detector begins a drag.
                    offsetX = 0;
                    offsetY = 0;
                    return true;
                }

                @Override
                public boolean onMove(float dx, float dy) {
                    offsetX += dx;
                    offsetY += dy;
                    return false;
                }

                @Override
                public void onRelease(float dx, float dy) {

                }

                @Override
                public void onCancel() {

                }
            });
        }

        @Override
        public Boolean intercept(ViewGroup group, MotionEvent e, boolean first) {
            gestureDetector.interceptTouchEvent(e);
            gestureDetector.handleDragMove(e);
            if (first) {
                float absOffsetX = Math.abs(offsetX), absOffsetY = Math.abs(offsetY);
                if (absOffsetX >= threshold || absOffsetY >= threshold) {
                    // An undecided gesture returns null until either offset reaches one step.
                    // After that, a slope more than 30 degrees from horizontal gives the gesture
                    // up.
                    if (absOffsetX < absOffsetY * Math.sqrt(3.0)) { // not a horizontal swipe
                        return false;
                    }
                } else {
                    return null;
                }
            }
            // number of whole threshold steps covered horizontally
            int distance = 0;
            // Example with a 60px step: an offsetX of -130 gives two steps, calls moveCursor(-2),
            // and carries -10 into the next event.
            while (Math.abs(offsetX) >= threshold * (distance + 1)) {
                distance++;
            }
            if (offsetX < 0) {
                distance *= -1;
            }
            offsetX -= distance * threshold;
            if (distance != 0) {
                moveCursor(distance);
            }
            return true;

        }

        protected abstract void moveCursor(int distance);

    }


}
