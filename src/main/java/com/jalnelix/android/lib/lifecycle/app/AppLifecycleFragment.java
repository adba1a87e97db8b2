/*
 * Forwards each of its own lifecycle calls, after the framework's super call, to the
 * LifecycleManager singleton as a fragment event. Only an existing manager is used: peekInstance
 * never creates one, so events that come before LifecycleManager.getInstance has been called are
 * dropped.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 把自己的生命周期通知给 {@link LifecycleManager} 的 Fragment
 */
public class AppLifecycleFragment extends Fragment implements SPMFragment {

    @Override
    public String getSpm() {
        return "";
    }

    private void dispatch(LifecycleState state, Bundle bundle) {
        LifecycleManager manager = LifecycleManager.peekInstance();
        if (manager != null) {
            manager.dispatch(state, this, bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(LifecycleState.OnCreate, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatch(LifecycleState.OnStart, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatch(LifecycleState.OnResume, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatch(LifecycleState.OnPause, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatch(LifecycleState.OnStop, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dispatched after super, so callbacks see outState with whatever the fragment has already
        // saved into it.
        dispatch(LifecycleState.OnSaveInstanceState, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // OnDestroyView comes from fragments alone; the activity side of LifecycleManager never
        // sends it.
        dispatch(LifecycleState.OnDestroyView, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatch(LifecycleState.OnDestroy, null);
    }
}
