/*
 * Persists a crash string and a batch of offline events in the "UT_CRASH" preferences file, which
 * it gets through StorageManager. Reads are takes: a value is removed once it has been fetched.
 * The two async reads deliver differently. loadCrashAsync calls its callback on the ExecutorHelper
 * worker, while fetchOfflineEventsAsync posts its callback to the main thread and also returns a
 * Future with the same value.
 */
package com.jalnelix.android.lib.ut.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.android.lib.ut.ExecutorHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 说明：crash缓存操作。
 */
public class CrashStore {

    /**
     * 将crash缓存至本地，同步操作。
     * @param context 上下文。
     * @param crashStr crash缓存。
     * @return 是否成功写入crash。
     */
    public static boolean saveCrash(Context context, String crashStr) {
        // commit blocks until the write finishes and reports success, so the crash is on disk when
        // this returns true.
        return getPrefs(context).edit().putString("crash", crashStr).commit();
    }

    /**
     * 异步从本地拾取crash缓存，有回调时交给回调后清除。
     * @param context 上下文。
     * @param callback 回调器。
     */
    public static void loadCrashAsync(final Context context, final Callback<String> callback) {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                String crash = getPrefs(context).getString("crash", null);
                // Without a callback the crash stays stored for a later call; with one, it is
                // removed after delivery, even when it was null.
                if (callback != null) {
                    callback.onResult(crash);
                    getPrefs(context).edit().remove("crash").apply();
                }
            }
        });
    }

    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            // Every method here goes through this check, so a null context throws instead of
            // falling back to a default.
            throw new RuntimeException("the context is null");
        }
        String name = "UT_CRASH";
        return StorageManager.getInstance().getSharedPreferences(context, name, Context.MODE_PRIVATE, true);
    }

    private static String takeOfflineEvents(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String last = prefs.getString("last", null);
        // commit removes the value synchronously before it is returned, so a second fetch gets
        // null.
        prefs.edit().remove("last").commit();
        return last;
    }

    /**
     * 拾取离线保存的事件。
     * @param context 上下文context。
     * @param callback 事件拾取回调。
     * @return 异步Future对象。
     */
    public static Future<String> fetchOfflineEventsAsync(final Context context, final Callback<String> callback) {
        // Handler on the main looper, so the callback runs on the UI thread rather than on the
        // worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        return submitTask(new Callable<String>() {
            @Override
            public String call() {
                String last = takeOfflineEvents(context);
                postResult(last, callback, handler);
                return last;
            }
        });
    }

    private static <T> void postResult(final T t, final Callback<T> callback,
                                       final Handler handler) {
        // A null callback only skips delivery; the value is still taken and returned through the
        // Future.
        if (callback == null || handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(t);
            }
        });
    }

    private static <T> Future<T> submitTask(Callable<T> task) {
        return ExecutorHelper.submit(task);
    }

    public static void saveOfflineEvents(Context context, String events) {
        // apply writes asynchronously and overwrites any batch that has not yet been fetched.
        getPrefs(context).edit().putString("last", events).apply();
    }
}
