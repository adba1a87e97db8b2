/*
 * Adapts the platform lifecycle callbacks to the b listener, with each callback forwarding its
 * arguments to one b method. Paused and resumed first pass the activity's simple class name to h
 * on a_2's shared field. The overloads are easy to mix up: a(activity) is stopped, a(activity,
 * bundle) is save state, b(activity) is started and b(activity, bundle) is created.
 */
package com.tencent.stat.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class c implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once in the constructor; a_2 rejects a null listener before it constructs c.
     */
    final b a;


    c(b listener) {
        this.a=listener;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        a.b(activity,bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        a.e(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        a_2.a.h("onActivityPaused "+activity.getClass().getSimpleName());
        a.d(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        a_2.a.h("onActivityResumed "+activity.getClass().getSimpleName());
        a.c(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        a.a(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        a.b(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        a.a(activity);
    }
}
