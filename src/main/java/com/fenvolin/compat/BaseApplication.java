/*
 * Application base class that records the process name and the installed version at attach time,
 * and tracks activities from onCreate on through a lifecycle callback. The tracker keeps a
 * weak-reference list of live activities plus separate counts of created and of started
 * activities. When those counts cross zero, it sends app-level broadcasts and calls the
 * ActivityChangeListeners in its list. Creation and start events feed this state, and
 * getTopActivity reads it back.
 */
package com.fenvolin.compat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApplication extends Application {

    /**
     * Set only when the first activity is created while the listener list is non-empty.
     */
    private WeakReference<Activity> currentActivity;
    private Context baseContext;
    private String processName;
    /**
     * Copy-on-write lists let the callbacks iterate while entries are added or removed.
     */
    private final List<ActivityChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Counts activities created but not yet destroyed; startedCount separately counts those
     * started but not stopped.
     */
    private final AtomicInteger activityCount = new AtomicInteger();
    private final AtomicInteger startedCount = new AtomicInteger();
    /**
     * Holds weak references, so the list alone does not keep an activity in memory; removeActivity
     * skips entries whose referent has been collected.
     */
    private List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<WeakReference<Activity>>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        baseContext = base;

        try {
            //设置版本号
            Field field = com.fenvolin.AppInfo.class.getDeclaredField("c");
            field.setAccessible(true);
            PackageManager pm = baseContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(base.getPackageName(), 0);
            field.set(null, packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Matches this process's pid against the running processes; if none matches, processName
        // stays null.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }
    }

    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracker receives this instance so its callbacks can reach the private counters and
        // lists.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Activity getTopActivity() {
        // Returns the activity of the most recently added entry, which is null when the list is
        // empty or that activity has been collected.
        return activities != null && activities.size() > 0 ? activities.get(activities.size() - 1).get() : null;
    }

    private void addActivity(Activity activity) {
        if (activity != null) {
            this.activities.add(new WeakReference<Activity>(activity));
            // Each added activity broadcasts the new list size, e.g. activity_count 2 after the
            // second activity is created.
            sendActivityListChange();
        }
    }

    private void sendActivityListChange() {
        Intent intent = new Intent();
        intent.setAction("com.qualator.ACTIVITY_LIST_CHANGE");
        intent.putExtra("activity_count", this.activities.size());
        sendBroadcast(intent);
    }

    /**
     * background is true when the last started activity stops and false when the first one starts.
     */
    private void sendAppLifeCycle(boolean background) {
        Intent intent = new Intent();
        intent.setAction("com.qualator.APP_LIFE_CYCLE");
        intent.putExtra("life_status", background);
        sendBroadcast(intent);
    }

    private void removeActivity(Activity activity) {
        // Compares by identity, removes only the first entry that refers to this exact instance
        // and broadcasts once; a null activity removes nothing.
        for (WeakReference<Activity> activityWeakReference : activities) {
            if (activityWeakReference == null) {
                continue;
            }
            Activity oldActivity = activityWeakReference.get();
            if (oldActivity == null || activity == null) {
                continue;
            }
            if (oldActivity == activity) {
                activities.remove(activityWeakReference);
                sendActivityListChange();
                break;
            }
        }
    }

    class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {
        final BaseApplication app;
        ActivityLifecycleTracker(BaseApplication app) {
            this.app = app;
        }
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            final WeakReference<Activity> ref = new WeakReference<Activity>(activity);
            app.addActivity(activity);
            // getAndIncrement returns the old value, so listeners receive onCreated only for the
            // first activity, when the count goes from 0 to 1.
            if (app.activityCount.getAndIncrement() == 0) {
                if (!app.listeners.isEmpty()) {
                    app.currentActivity = ref;
                    for (ActivityChangeListener l : app.listeners) {
                        l.onCreated(activity);
                    }
                }
            }

        }
        public void onActivityDestroyed(Activity activity) {
            app.removeActivity(activity);
            // decrementAndGet returns the new value, so onDestroyed fires only when the last
            // created activity is destroyed.
            if (app.activityCount.decrementAndGet() == 0) {
                if (!app.listeners.isEmpty()) {
                    for (ActivityChangeListener l : app.listeners) {
                        l.onDestroyed(activity);
                    }
                }
            }

        }
        public void onActivityPaused(Activity activity) {

        }
        public void onActivityResumed(Activity activity) {

        }
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }
        public void onActivityStarted(Activity activity) {
            // The first start (0 to 1) sends life_status false and calls onStarted; another
            // activity starting while one is already started sends nothing.
            if (app.startedCount.getAndIncrement() == 0) {
                app.sendAppLifeCycle(false);
                if (!app.listeners.isEmpty()) {
                    for (ActivityChangeListener l : app.listeners) {
                        l.onStarted(activity);
                    }
                }
            }

        }
        public void onActivityStopped(Activity activity) {
            // The stop that brings the count to 0 sends life_status true and calls onStopped; when
            // one activity starts before another stops, e.g. 1 to 2 to 1, no broadcast is sent.
            if (app.startedCount.decrementAndGet() == 0) {
                app.sendAppLifeCycle(true);
                if (!app.listeners.isEmpty()) {
                    for (ActivityChangeListener l : app.listeners) {
                        l.onStopped(activity);
                    }
                }
            }

        }

    }

    public interface ActivityChangeListener {
        void onCreated(Activity activity);
        void onDestroyed(Activity activity);
        void onStarted(Activity activity);
        void onStopped(Activity activity);
    }

    public void killApp() {
        // Ends the whole process at once, so onDestroy-based tracking in this class does not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
