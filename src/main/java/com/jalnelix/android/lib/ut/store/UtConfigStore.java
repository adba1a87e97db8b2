/*
 * Reads and writes the SDK configuration, the session timestamp and the serialized user in the
 * "UT_CONF" preferences file, which it gets through StorageManager. The configuration is stored as
 * JSON with appkey, traceCrash and enable, and is rebuilt into a StatConfiguration on load. The
 * session timestamp is read once: the async load posts it to the main thread and then removes it.
 * Writes use apply, so they return before reaching disk. getPrefs throws on a null context;
 * loadConfig, saveConfig and loadSessionTimestampAsync check first and return null or do nothing
 * instead.
 */
package com.jalnelix.android.lib.ut.store;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.android.lib.ut.ExecutorHelper;
import com.jalnelix.android.lib.ut.StatConfiguration;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：UT相关配置加载。
 */
public class UtConfigStore {

    /**
     * 从sp中读取配置信息。
     * @param application Application。
     * @return 配置信息。
     */
    public static StatConfiguration loadConfig(Application application) {
        StatConfiguration config = null;
        if (application != null) {
            // A missing configuration reads as "", which org.json rejects with a JSONException, so
            // a first run logs an error and returns null.
            final String data = readString(application, KEY_CONFIG);
            try {
                final JSONObject jsonObject = new JSONObject(data);
                // optString and optBoolean supply "" and false for absent keys, so partial JSON
                // still yields a configuration, with traceCrash and enable off.
                config = new StatConfiguration.Builder(application)
                        .setAppKey(jsonObject.optString("appkey"))
                        .setTraceCrash(jsonObject.optBoolean("traceCrash"))
                        .setEnable(jsonObject.optBoolean("enable"))
                        .build();
            } catch (JSONException e) {
                WDUT.logger.error(e.getMessage(), e);
            }
        }
        return config;
    }

    /**
     * 清除sp数据中的会话时间戳缓存。
     *
     * @param context 上下文。
     */
    public static void clearSessionTimestamp(Context context) {
        getPrefs(context).edit().remove("session_timestamp").apply();
    }

    /**
     * 从SharedPreferences中读取会话时间戳。同时清除。
     *
     * @param context  上下文context。
     * @param callback 回调。
     * @return 异步读Task。
     */
    public static Future<Long> loadSessionTimestampAsync(final Context context, final Callback<Long> callback) {
        if (context == null) {
            // A null context returns a null Future here instead of throwing, so callers must check
            // the result.
            return null;
        }

        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());

        return submitTask(new Callable<Long>() {
            @Override
            public Long call() {
                // readLong returns 0 when no timestamp was saved, so a missing timestamp is
                // delivered as 0.
                long ts = readLong(appContext, KEY_SESSION_TIME);
                // The callback is posted before the stored value is cleared and receives the value
                // read here. The clear makes each saved timestamp delivered once, and a later load
                // yields 0 until saveSessionTimestamp runs again.
                postResult(ts, callback, handler);
                //读取后立即清空会话缓存
                clearSessionTimestamp(context);
                return ts;
            }
        });
    }

    /**
     * 存储会话时间戳信息。
     *
     * @param context   上下文context
     * @param timestamp 会话时间戳。
     */
    public static void saveSessionTimestamp(Context context, long timestamp) {
        final String key = KEY_SESSION_TIME;
        writeLong(context, key, timestamp);
    }

    /**
     * 保存配置信息。
     *
     * @param config 配置信息。
     */
    public static void saveConfig(StatConfiguration config) {
        // Nothing is written without an application, because the application is the context the
        // preferences are opened with.
        if (config != null && config.application != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appkey", config.appKey)
                        .put("traceCrash", config.traceCrash)
                        .put("enable", config.enable);
                writeString(config.application, KEY_CONFIG, jsonObject.toString());
            } catch (JSONException e) {
                WDUT.logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Key names inside UT_CONF; renaming one loses access to values saved under the old name, and
     * "session_timestamp" is also written out literally in clearSessionTimestamp.
     */
    private static String KEY_CONFIG = "conf";
    private static String KEY_SESSION_TIME = "session_timestamp";
    private static String KEY_USER = "user";


    private static long readLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }

    /**
     * 取指定key的字符串值。
     *
     * @param context 上下文context。
     * @param key     指定的key。
     * @return 指定key的字符串值。
     */
    private static String readString(Context context, String key) {
        // Defaults to "" rather than null, which is why loadConfig reaches the JSON parser even
        // when nothing is stored.
        return getPrefs(context).getString(key, "");
    }

    private static void writeString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    private static void writeLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * 获取SharedPreferences实例。
     *
     * @param context 上下文context。
     * @return SharedPreferences实例。
     */
    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            throw new RuntimeException("the context is null");
        }
        String name = "UT_CONF";
        return StorageManager.getInstance().getSharedPreferences(context, name, Context.MODE_PRIVATE, true);
    }

    private static <T> void postResult(final T t, final Callback<T> callback,
                                       final Handler handler) {
        // Without a callback or handler nothing is posted, and only the returned Future carries
        // the value.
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

    public static String getUser(Context context) {
        // Returns null when no user is saved, which UserSession.loadUser treats as empty and then
        // marks the user invalid.
        return getPrefs(context).getString(KEY_USER, null);
    }

    public static void saveUser(Context context, String user) {
        getPrefs(context).edit().putString(KEY_USER, user).apply();
    }

    public static void clearUser(Context context) {
        getPrefs(context).edit().remove(KEY_USER).apply();
    }
}
