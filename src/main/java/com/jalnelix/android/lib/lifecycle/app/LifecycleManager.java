/*
 * Keeps one process-wide instance bound to the Application. It passes each activity callback from
 * the Application, and each AppLifecycleFragment event handed to it, on to every registered
 * LifecycleCallback. The Application listener and the callback list are managed separately.
 * register adds a callback and starts listening if needed, unregister(callback) only removes a
 * callback, and unregister() only stops listening, which a later register starts again.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalnelix.android.lib.lifecycle.callback.LifecycleCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把应用内所有 Activity 的生命周期（经 Application 的回调）和 AppLifecycleFragment 的生命周期
 * 分发给注册的 {@link LifecycleCallback}。第一次 register 时开始监听 Application，unregister() 停止。
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static LifecycleManager instance;

    private final Application application;
    /**
     * Copy-on-write, so a callback may register or unregister inside a dispatch while the loop
     * goes on over the list as it was when the dispatch began.
     */
    private final List<LifecycleCallback> callbacks = new CopyOnWriteArrayList<LifecycleCallback>();
    /**
     * Keeps this listener from being added to the Application twice; it is changed only under the
     * instance lock.
     */
    private boolean listening;

    private LifecycleManager(Application application) {
        this.application = application;
    }

    public static synchronized LifecycleManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the instance does not hold an Activity; the
            // first caller's context decides it, and later contexts are ignored.
            instance = new LifecycleManager((Application) context.getApplicationContext());
        }
        return instance;
    }

    static LifecycleManager peekInstance() {
        return instance;
    }

    public synchronized void register(LifecycleCallback callback) {
        // Null and duplicate callbacks are ignored, but even a null callback starts listening.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (!listening) {
            application.registerActivityLifecycleCallbacks(this);
            listening = true;
        }
    }

    public void unregister(LifecycleCallback callback) {
        // Listening to the Application goes on even when the list becomes empty.
        callbacks.remove(callback);
    }

    /**
     * 停止监听 Application 的 Activity 回调
     */
    public synchronized void unregister() {
        if (listening) {
            application.unregisterActivityLifecycleCallbacks(this);
            listening = false;
        }
    }

    void dispatch(LifecycleState state, Activity activity, Bundle bundle) {
        // One Parameter is shared by every callback of a dispatch.
        Parameter parameter = new Parameter(bundle);
        for (LifecycleCallback callback : callbacks) {
            callback.onActivityStateChanged(state, activity, parameter);
        }
    }

    void dispatch(LifecycleState state, Fragment fragment, Bundle bundle) {
        Parameter parameter = new Parameter(bundle);
        for (LifecycleCallback callback : callbacks) {
            callback.onFragmentStateChanged(state, fragment, parameter);
        }
    }

    /**
     * Activities never get an OnDestroyView event from here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dispatch(LifecycleState.OnCreate, activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dispatch(LifecycleState.OnStart, activity, null);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatch(LifecycleState.OnResume, activity, null);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(LifecycleState.OnPause, activity, null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatch(LifecycleState.OnStop, activity, null);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        dispatch(LifecycleState.OnSaveInstanceState, activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatch(LifecycleState.OnDestroy, activity, null);
    }
}
