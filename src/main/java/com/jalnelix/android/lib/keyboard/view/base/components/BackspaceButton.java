/*
 * A press-and-hold backspace key driven by SplitLayout drag callbacks. dragStart arms the press
 * and schedules auto-repeat through a Handler. dragMove disarms the press once the finger has
 * moved far enough, and dragEnd then chooses between a tap and a leftward swipe-clear. The handler
 * keeps only a weak reference to the button and calls tickRepeat, which keeps the chain going
 * while onRepeat returns true. When onRepeat returns false, tickRepeat sets released, and from
 * then on dragMove, dragEnd and cancel do nothing until the next dragStart.
 */
package com.jalnelix.android.lib.keyboard.view.base.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalnelix.android.lib.keyboard.view.base.SplitLayout;

import java.lang.ref.WeakReference;

public abstract class BackspaceButton extends AnimatedStateView implements SplitLayout.DragTarget {
    /**
     * Twenty density-independent pixels turned into pixels; at density 2.0 the finger may wander
     * 40px on either axis before the press stops being a tap.
     */
    private float dragThreshold = 20 * getContext().getResources().getDisplayMetrics().density;
    /**
     * Compared against the speedX that dragEnd receives, so it scales with density as well; at
     * density 2.0 only speeds below -0.4 count as a swipe.
     */
    private float swipeThreshold = 0.2f * getContext().getResources().getDisplayMetrics().density;
    /**
     * Movement summed since dragStart, which resets it, so one slow drag crosses the threshold
     * just as a fast one would.
     */
    private float accumulatedDx = 0;
    private float accumulatedDy = 0;
    /**
     * True from dragStart until the summed movement passes dragThreshold; dragEnd treats a press
     * that is still armed as a tap.
     */
    private boolean armed = false;
    /**
     * Starts true so drag callbacks that arrive before any dragStart are ignored.
     */
    private boolean released = true;

    // Repeats while held: first after 555ms, then every 50ms, every 25ms after 40 repeats
    private static class RepeatHandler extends Handler{
        private WeakReference<BackspaceButton> owner;

        private RepeatHandler(BackspaceButton owner){
            this.owner = new WeakReference<>(owner);
        }

        public void scheduleRepeat(){
            Message m = Message.obtain();
            m.what = 0;
            m.arg1 = 0;
            sendMessageDelayed(m, 555);
        }

        public void cancelRepeat(){
            // Every message in the chain uses what 0, so this removes both the first delayed
            // message and any follow-up that is still pending.
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a weak reference is held, so a button that has been collected just ends the
            // chain and nothing is rescheduled.
            if(owner != null){
                BackspaceButton o = owner.get();
                if(o != null){
                    if(o.tickRepeat()) {
                        Message next = Message.obtain();
                        next.what = 0;
                        next.arg1 = msg.arg1 + 1;
                        sendMessageDelayed(next, msg.arg1 < 40 ? 50 : 25);
                    }
                }
            }
        }
    }

    /**
     * Repeats only while onRepeat() is true. Otherwise it ends the press: released is set so later
     * drag callbacks are ignored, and pending repeats are cancelled.
     */
    private boolean tickRepeat(){
        boolean contd = false;
        if(onRepeat()){
            contd = true;
        }
        else{
            setDragging(false);
            notifyStateChanged(true);
            released = true;
            repeatHandler.cancelRepeat();
        }
        return contd;
    }

    private RepeatHandler repeatHandler = new RepeatHandler(this);

    public BackspaceButton(Context context) {
        super(context);
    }

    @Override
    public void dragStart(float x, float y) {
        notifyStateChanged(false);
        setDragging(true);
        accumulatedDx = 0;
        accumulatedDy = 0;
        armed = true;
        released = false;
        repeatHandler.scheduleRepeat();
        disallowParentIntercept();
    }

    @Override
    public void dragMove(float deltaX, float deltaY) {
        if(released){
            return;
        }
        if (armed) {
            accumulatedDx += deltaX;
            accumulatedDy += deltaY;

            if (Math.abs(accumulatedDx) > dragThreshold || Math.abs(accumulatedDy) > dragThreshold) {
                armed = false;
                // Once the finger has moved, repeats stop and the press can no longer count as a
                // tap; only a swipe remains possible.
                repeatHandler.cancelRepeat();
            }
        }
    }

    @Override
    public void dragEnd(float speedX, float speedY) {
        if(released){
            return;
        }
        setDragging(false);
        // A tap only counts if the finger never passed dragThreshold. After a drag, only a
        // leftward fling faster than swipeThreshold clears.
        if (armed) {
            if (!onTap()) {
                notifyStateChanged(true);
            }
        } else if (speedX < -swipeThreshold) {
            onSwipeClear();
        }
        repeatHandler.cancelRepeat();
    }

    @Override
    public void cancel() {
        if(released){
            return;
        }
        setDragging(false);
        repeatHandler.cancelRepeat();
    }

    protected abstract boolean onTap();
    protected abstract boolean onRepeat();
    protected abstract void onSwipeClear();
}
