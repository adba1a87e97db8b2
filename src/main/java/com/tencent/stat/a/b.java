package com.tencent.stat.a;

import android.app.Activity;
import android.os.Bundle;

/**
 * Callback set that c forwards Activity lifecycle events to; overloads pair by name, so check the
 * comment on each before implementing.
 */
public interface b {

    // activity stopped
    void a(Activity activity);

    // activity saving its instance state
    void a(Activity activity, Bundle outState);

    // activity started
    void b(Activity activity);

    // activity created
    void b(Activity activity, Bundle savedInstanceState);

    // activity resumed
    void c(Activity activity);

    // activity paused
    void d(Activity activity);

    // activity destroyed
    void e(Activity activity);

}
