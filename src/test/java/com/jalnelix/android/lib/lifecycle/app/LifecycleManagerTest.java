/*
 * Registers a callback that records every state it gets as "activity <state>" or "fragment
 * <state>". It then sets up a FragmentActivity and attaches an AppLifecycleFragment to it. The
 * test checks the order of the activity states, checks that fragment states arrive, and checks
 * that nothing arrives once the callback is unregistered. The callback must be registered before
 * the activity is built, or the create state would be missed.
 */
package com.jalnelix.android.lib.lifecycle.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalnelix.android.lib.lifecycle.callback.LifecycleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Page tracking rests on this: activity and AppLifecycleFragment states reach registered callbacks. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleManagerTest {

    @Test
    public void activityAndFragmentStatesReachTheCallbackUntilUnregistered() {
        final List<String> events = new ArrayList<>();
        LifecycleCallback callback = new LifecycleCallback() {
            @Override
            public void onActivityStateChanged(LifecycleState state, Activity activity, Parameter parameter) {
                events.add("activity " + state);
            }

            @Override
            public void onFragmentStateChanged(LifecycleState state, Fragment fragment, Parameter parameter) {
                events.add("fragment " + state);
            }
        };
        // ProcessPerTest clears LifecycleManager's instance before each test, so getInstance here
        // makes a manager bound to this test's Application.
        LifecycleManager manager = LifecycleManager.getInstance(RuntimeEnvironment.getApplication());
        manager.register(callback);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow runs the transaction at once, so the fragment has already followed the resumed
        // activity to its resumed state when the asserts run.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(new AppLifecycleFragment(), "page").commitNow();
        // Index 0 means the create state was the first thing recorded: no fragment event or other
        // activity state came before it.
        assertEquals(0, events.indexOf("activity OnCreate"));
        assertTrue(events.indexOf("activity OnResume") > events.indexOf("activity OnStart"));
        assertTrue(events.contains("fragment OnResume"));

        manager.unregister(callback);
        events.clear();
        // Pausing the activity changes its state; the empty list shows that unregister removed the
        // callback.
        controller.pause();
        assertTrue(events.isEmpty());
    }
}
