/*
 * Adds a 600 ms hold timer to the tap key. If performAction(1) accepts, the press becomes a speech
 * session: it sends pause and resume as the finger crosses the key's top edge and ends on release
 * or cancel. Otherwise the release is an ordinary tap.
 */
package com.jalnelix.android.lib.keyboard.view.base.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.uikit.util.ViewBounds;

/**
 * The space key: a tap types a space; holding it starts speech input (action 1), which the
 * release stops (action 4). Sliding up off the key while speaking pauses it (action 3: letting go
 * then cancels), sliding back onto it resumes it (action 2).
 */
public abstract class SpaceButton extends SimpleButton {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean speaking = false;
    private boolean slidUp = false;
    /**
     * Finger y, tracked by adding each delta to the dragStart value and compared with the view's
     * top on screen, so it is treated as a screen coordinate.
     */
    private float y;
    private final Runnable holdStart = new Runnable() {
        @Override
        public void run() {
            // A start that is not handled leaves speaking false, so the press ends as a plain tap.
            speaking = performAction(1);
        }
    };

    public SpaceButton(Context context) {
        super(context);
    }

    @Override
    public void dragStart(float x, float y) {
        // The flags are reset before super.dragStart so nothing from an earlier press carries
        // over.
        speaking = false;
        slidUp = false;
        this.y = y;
        super.dragStart(x, y);
        handler.postDelayed(holdStart, 600);
    }

    @Override
    public void dragMove(float deltaX, float deltaY) {
        super.dragMove(deltaX, deltaY);
        y += deltaY;
        // An action is sent only when the finger changes side of the top edge, so repeated moves
        // on one side send nothing; nothing is sent before speech starts.
        if (speaking && slidUp != (y < ViewBounds.getScreenBounds(this).top)) {
            slidUp = !slidUp;
            performAction(slidUp ? 3 : 2);
        }
    }

    @Override
    public void dragEnd(float speedX, float speedY) {
        handler.removeCallbacks(holdStart);
        // A speech session skips super.dragEnd, so no space is typed.
        if (speaking) {
            speaking = false;
            setDragging(false);
            performAction(4);
        } else {
            super.dragEnd(speedX, speedY);
        }
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(holdStart);
        if (speaking) {
            speaking = false;
            // Stop is sent even while speech is paused.
            performAction(4);
        }
        super.cancel();
    }

    /**
     * Speech events: 1 start, 2 resume, 3 pause, 4 stop; true when handled.
     */
    protected abstract boolean performAction(int action);
}
