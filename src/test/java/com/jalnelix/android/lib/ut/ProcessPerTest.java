/*
 * A Robolectric environment plugin whose onSetupApplicationState runs as each test's Application
 * state is set up. It sets one system property and clears five singletons so that each test starts
 * fresh.
 */
package com.jalnelix.android.lib.ut;

import com.jalnelix.android.lib.lifecycle.app.LifecycleManager;
import com.jalnelix.android.lib.ut.store.db.LogStore;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test's Application starts as in a new process: the runtime's default handler is there for
 * the Application's crash handler to hand on to (Android logs a crash, a JVM without it is ended),
 * and the lifecycle manager and analytics' stores and page tracking bind to this Application, not
 * the last test's.
 */
public class ProcessPerTest implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Set as a system property during environment setup, before the test's Application exists.
        System.setProperty("robolectric.installDefaultUncaughtExceptionHandler", "true");
        for (Class<?> bound : new Class<?>[]{LifecycleManager.class, EventCacheManager.class, LogStore.class, UserSession.class,
                PageTracker.class}) {
            // Every listed class must hold a static field named instance, or setStaticField fails
            // and so does the setup. Nulling it makes the next getInstance build one for the
            // current Application.
            ReflectionHelpers.setStaticField(bound, "instance", null);
        }
    }
}
