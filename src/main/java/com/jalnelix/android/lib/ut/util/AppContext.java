/*
 * Finds the process Application, either set directly or read by reflection from the framework's
 * ActivityThread. On the main thread the lookup runs inline. On any other thread it posts a loader
 * to the main looper and waits on a shared lock until the loader notifies. The result is cached in
 * a static field, and a failed lookup leaves it null. isDebuggable builds on getApplication to
 * read the debuggable flag of the app's own package.
 */
package com.jalnelix.android.lib.ut.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppContext {
    private static Application    app;
    private static final Object lock = new Object();

    public static Application getApplication() {
        try {
            if (app == null) {
                // Compares thread ids to tell whether the caller is already on the main thread,
                // where waiting for a posted task would never return.
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    app = loadFromActivityThread();
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The post happens while lock is held, so the loader cannot notify before wait
                    // starts; its synchronized block waits until wait releases the lock.
                    synchronized (lock) {
                        handler.post(new MainThreadAppLoader());
                        lock.wait();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    public static void setApplication(Application application) {
        app = application;
    }

    static class MainThreadAppLoader implements Runnable {
        @Override
        public void run() {
            try {
                app = loadFromActivityThread();
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Reads mInitialApplication from the current ActivityThread; any reflective failure gives
     * null.
     */
    private static Application loadFromActivityThread() {
        try {
            Application retApp = null;
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method method = cls.getDeclaredMethod("currentActivityThread");
            Field field = cls.getDeclaredField("mInitialApplication");
            field.setAccessible(true);
            Object obj = method.invoke(null);
            obj = field.get(obj);
            if (obj != null) {
                retApp = (Application) obj;
            }
            return retApp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isDebuggable() {
        boolean isDebug = false;
        try {
            PackageInfo pInfo = getApplication().getPackageManager().getPackageInfo(
                getApplication().getPackageName(), 0);
            if (pInfo != null) {
                isDebug = (0 != (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebug;
    }
}
