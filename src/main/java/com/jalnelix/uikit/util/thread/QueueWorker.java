/*
 * A thread that owns its own Looper and works through a queue of items one at a time. Any thread
 * may call enqueue, which appends under a spin lock built from the synchronized try and unlock
 * methods, then posts a message. The handler, running on this thread, drains the queue and calls
 * the subclass's process for each item. The thread starts itself in the constructor.
 */
package com.jalnelix.uikit.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public abstract class QueueWorker<T> extends Thread
        implements Consumer<T>
{
    protected QueueWorker<T>.MessageHandler handler;

    // spin-lock flag for the queue: true while nobody holds it
    private boolean queueFree = true;

    protected Queue<T> queue = new LinkedList<T>();
    // spin-lock flag for processing: true while nobody holds it
    private boolean dispatchFree = true;

    public QueueWorker(){
        start();
    }

    public synchronized boolean tryLockQueue(){
        if(queueFree){
            queueFree = false;
            return true;
        }
        return false;
    }

    /**
     * Returns false when the lock was not held, leaving the flag unchanged.
     */
    public synchronized boolean unlockQueue(){
        if(queueFree){
            return false;
        }
        queueFree = true;
        return true;
    }

    public synchronized boolean tryLockDispatch(){
        if(dispatchFree){
            dispatchFree = false;
            return true;
        }
        return false;
    }

    public synchronized boolean unlockDispatch(){
        if(dispatchFree){
            return false;
        }
        dispatchFree = true;
        return true;
    }

    @Override
    public void run() {
        Looper.prepare();
        while(!tryLockQueue());
        // The handler is created while the queue lock is held. An enqueue that ran earlier saw a
        // null handler, and its item is picked up by the size check below.
        handler = new MessageHandler();
        if(queue.size() > 0){
            handler.sendEmptyMessage(0);
        }
        unlockQueue();
        Looper.loop();
    }

    @Override
    public void enqueue(T t) {
        if(t != null){
            while(!tryLockQueue());
            queue.add(t);
            if(handler != null){
                handler.sendEmptyMessage(0);
            }
            unlockQueue();
        }
    }

    protected class MessageHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            // drain the queue, processing one item at a time
            while(true) {
                // When the lock is busy the loop simply tries again. Extra messages for items
                // already drained find the queue empty and stop at the break.
                if (tryLockQueue()) {
                    T t = null;
                    if(queue.size() > 0) {
                        t = queue.remove();
                    }
                    unlockQueue();
                    if (t != null) {
                        while (!tryLockDispatch()) ;
                        process(t);
                        unlockDispatch();
                    }else{
                        break;
                    }
                }
            }
        }

    }
}
