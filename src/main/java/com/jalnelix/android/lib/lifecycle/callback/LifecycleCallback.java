/*
 * Implemented by listeners registered with LifecycleManager; each listener gets every event,
 * activity events through one method and fragment events through the other.
 */
package com.jalnelix.android.lib.lifecycle.callback;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;

/**
 * 接收 Activity 和 {@link com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment} 的状态变化
 */
public interface LifecycleCallback {
    void onActivityStateChanged(LifecycleState state, Activity activity, Parameter parameter);

    void onFragmentStateChanged(LifecycleState state, Fragment fragment, Parameter parameter);
}
