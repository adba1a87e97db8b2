/*
 * Offers two ways off the current thread. post() hands a Runnable to a handler on the main looper.
 * dispatch() queues the task on a QueueWorker thread kept per concrete class name, so tasks of one
 * class run one after another while tasks of different classes run on separate threads.
 */
package com.jalnelix.uikit.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class MainThreadTask
{
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static HashMap<String, Consumer> workers = new HashMap<>();

    public static void post(Runnable r){
        mainHandler.post(r);
    }

    protected abstract void execute();

    // runs execute() on a worker thread shared by all tasks of the same class
    public void dispatch(){
        String key = this.getClass().getName();
        Consumer worker = workers.get(key);
        if(worker == null){
            worker = new TaskWorker();
            workers.put(key, worker);
        }
        worker.enqueue(this);
    }

    private static class TaskWorker extends QueueWorker{

        @Override
        public void process(Object o) {
            runTask(((MainThreadTask)o));
        }

        public void runTask(MainThreadTask task){
            task.execute();
        }

    }
}
