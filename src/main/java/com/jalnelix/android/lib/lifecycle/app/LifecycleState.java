/*
 * Names the lifecycle steps that are dispatched; OnDestroyView is sent for fragments alone.
 */
package com.jalnelix.android.lib.lifecycle.app;

/**
 * Activity 和 Fragment 生命周期中会通知出去的各个状态
 */
public enum LifecycleState {
    OnCreate,
    OnStart,
    OnResume,
    OnPause,
    OnStop,
    OnSaveInstanceState,
    OnDestroyView,
    OnDestroy
}
