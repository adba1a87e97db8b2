/*
 * Kills the app process so a new patch can load or an old one be removed, but only once the app
 * reports it is in the background. The delete and apply actions set static pending flags, and a
 * lifecycle action updates appInBackground from its life_status extra. When a pending flag meets a
 * backgrounded app, killProcessIfNeeded offers the initial Application an onTinkerKill hook and,
 * unless it returns true, posts this receiver to a main-thread handler. run then kills the process
 * five seconds later only if the app is still in the background.
 */
package com.jalnelix.tinker.broadcast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.tinker.ProcessKiller;
import com.jalnelix.tinker.log.TinkerLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TinkerBroadcastReceiver extends BroadcastReceiver implements Runnable {
    /**
     * Sends an explicit broadcast to this receiver class with the delete action; onReceive does
     * not read the boolean extra.
     */
    public static void sendDeleteBroadcast(Context mContext) {
        Intent intent = new Intent(mContext, TinkerBroadcastReceiver.class);
        intent.setAction("com.qualator.patch.broadcast.action.delete");
        intent.putExtra("com.qualator.patch.broadcast.extra.param", true);
        mContext.sendBroadcast(intent);
    }

    public static void sendApplyBroadcast(Context mContext) {
        Intent intent = new Intent(mContext, TinkerBroadcastReceiver.class);
        intent.setAction("com.qualator.patch.broadcast.action.apply");
        intent.putExtra("com.qualator.patch.broadcast.extra.param", true);
        mContext.sendBroadcast(intent);
    }

    /**
     * Static pending requests shared by all receiver instances in the process; they are set here
     * and never cleared, so each later background report triggers another kill attempt.
     */
    private static boolean needDeleteFile;
    private static boolean needApplyPatch;
    private static boolean appInBackground;
    /**
     * Bound to the main looper, so delayed kill checks run on the main thread whichever thread
     * posts them.
     */
    private static final Handler delayHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        TinkerLog.debug(TAG, "needDeleteFileToKillProcess:" + needDeleteFile);
        TinkerLog.debug(TAG, "needApplyPatchKillProcess:" + needApplyPatch);
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        TinkerLog.debug(TAG, "action:" + action);
        if ("com.qualator.patch.broadcast.action.delete".equals(action)) {
            TinkerLog.debug(TAG, "needDeleteFileToKillProcess");
            needDeleteFile = true;
            if (appInBackground) {
                TinkerLog.debug(TAG, "app is already stopped");
                if (needDeleteFile) {
                    TinkerLog.debug(TAG, "app need exit to load new patch");
                    killProcessIfNeeded(context);
                }
            }
        } else if ("com.qualator.patch.broadcast.action.apply".equals(action)) {
            TinkerLog.debug(TAG, "needApplyPatchKillProcess");
            needApplyPatch = true;
            if (appInBackground) {
                TinkerLog.debug(TAG, "app is already stopped");
                if (needApplyPatch) {
                    TinkerLog.debug(TAG, "app need exit to load new patch");
                    killProcessIfNeeded(context);
                }
            }
        } else if ("com.qualator.APP_LIFE_CYCLE".equals(action)) {
            // A missing extra counts as foreground. When both flags are pending,
            // killProcessIfNeeded runs twice and two delayed checks are posted.
            appInBackground = intent.getBooleanExtra("life_status", false);
            if (appInBackground) {
                TinkerLog.debug(TAG, "app stopped");
                if (needApplyPatch) {
                    TinkerLog.debug(TAG, "app need exit to load new patch");
                    killProcessIfNeeded(context);
                }
                if (needDeleteFile) {
                    TinkerLog.debug(TAG, "app need exit to delete old tinker");
                    killProcessIfNeeded(context);
                }
            }
        }
    }

    private void killProcessIfNeeded(Context context) {
        try {
            Application application = getInitialApplication();
            if (application != null) {
                // getDeclaredMethod finds onTinkerKill only when the application's own class
                // declares it, not when it is inherited; a missing method throws, and the catch
                // still schedules the kill.
                Method method = application.getClass().getDeclaredMethod("onTinkerKill");
                method.setAccessible(true);
                Object result = method.invoke(application);
                // Only a Boolean true cancels the kill; null, false or a non-Boolean result
                // schedules it.
                if (result != null && result instanceof Boolean && (Boolean) result) {
                    return;
                }
            }
            postKillRetry(context);
        } catch (Throwable e) {
            postKillRetry(context);
        }
    }

    private void postKillRetry(Context context) {
        try {
            // Posts this instance, so run executes on the main looper 5000 ms later.
            delayHandler.postDelayed(this, 5000);
        } catch (Throwable e) {
            TinkerLog.debugError(TAG, e);
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Rechecks the flag when the delay ends: if a lifecycle broadcast reported the app back in
        // the foreground meanwhile, nothing is killed.
        if (appInBackground) {
            ProcessKiller.killProcess();
        } else {
            TinkerLog.debug(TAG, "app is not back ,not to kill");
        }
    }

    private Application getInitialApplication() {
        Application application = null;
        try {
            // Reads ActivityThread's mInitialApplication field by reflection; any failure, such as
            // a missing class or field, is printed and returns null, which skips the hook.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            Field mInitialApplicationField = activityThread.getDeclaredField("mInitialApplication");
            mInitialApplicationField.setAccessible(true);
            Object activityThreadLocal = currentActivityThread.invoke(null);
            Object temp = mInitialApplicationField.get(activityThreadLocal);
            if (temp != null) {
                application = (Application) temp;
            }
        } catch (Throwable er) {
            er.printStackTrace();
        }
        return application;
    }

    private static final String TAG = "Tinker.TinkerBroadcastReceiver";
}
