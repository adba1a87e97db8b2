/*
 * ConfigManager is a singleton that keeps server-side key-value configuration cached on the device
 * and tells registered listeners when new values arrive. init must run first: it keeps an
 * application context, loads the cached client_key_cache_version, adds a ConfigInterceptor to
 * VapCore and registers a one-shot broadcast receiver that starts a full fetch. fetchRemote calls
 * the getConfig RPC, and each returned pair is persisted through ConfigStore and passed to the
 * listeners for its key. checkCacheVersion compares a version reported by the server with the
 * cached one to decide whether to fetch again. All reads and writes go to a preferences file whose
 * name includes the app's version name.
 */
package com.qualator.configcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.env.EnvController;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class ConfigManager {

    /**
     * Only init synchronizes on this lock; the other fields are read and written without it.
     */
    private static final Object LOCK = new Object();
    /**
     * Start time in ms of the last fetchRemote request. Because it starts at 0, the first call is
     * never rate limited.
     */
    private long lastRequestTime = 0;
    /**
     * This is the in-memory copy of the persisted version. It is an empty string when nothing is
     * stored, and null if decryption failed. checkCacheVersion treats empty and the literal "null"
     * as unknown.
     */
    private String clientKeyCacheVersion;
    /**
     * Listeners are kept per key. addListener does not check for duplicates, so the same listener
     * can appear several times under one key.
     */
    private ArrayMap<String, ArrayList<ValueListener>> listeners = new ArrayMap<>();
    private Context context;
    private boolean initialized = false;
    private int pendingCount = 0;
    private EnvController.Env env = EnvController.Env.OnLine;
    /**
     * Sent with every request as the "apiv" parameter.
     */
    private int apiVersion = 1;
    private ConfigStore store = new ConfigStore();

    public static ConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * ConfigStore calls this on every read and write to decide whether values are encrypted. It
     * falls back to EnvController only when env is null.
     */
    EnvController.Env getEnv() {
        if (env == null) {
            env = EnvController.getInstance().getCurrentEnv();
        }
        return env;
    }

    /**
     * The read runs on ConfigStore's single worker thread. The callback is posted to the main
     * thread, and only for a non-null result.
     */
    public <T> Future<T> fetchAsync(String key, Class<T> typeClass, final ResultCallback<T> resultCallback) {
        return store.readAsync(context, getConfigName(), key, typeClass, resultCallback);
    }

    /**
     * The read runs synchronously on the caller's thread. Before init the context is null, so
     * getConfigName fails with a NullPointerException.
     */
    public <T> T get(String key, Class<T> typeClass) {
        return store.read(context, getConfigName(), key, typeClass);
    }

    /**
     * This is a read-modify-put, and the put creates the entry when the key is new.
     */
    public void addListener(String key, ValueListener listener) {
        ArrayList<ValueListener> listeners = this.listeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        this.listeners.put(key, listeners);
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice under one key
     * stays there once. A key whose list becomes empty is removed from the map.
     */
    public void removeListener(ValueListener listener) {
        Set<String> keys = listeners.keySet();
        if (keys != null) {
            // iterate over a copy, entries are removed from the map inside the loop
            Iterator<String> iterator = new ArrayList<>(keys).iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ArrayList<ValueListener> vListeners = listeners.get(key);
                if (vListeners != null && vListeners.size() > 0) {
                    vListeners.remove(listener);
                    vListeners.trimToSize();
                    if (vListeners.size() == 0) {
                        listeners.remove(key);
                    }
                }
            }
        }
    }

    /**
     * The given listener hears only about key, but every returned pair is still stored and sent to
     * registered listeners. With a null key, as init and checkCacheVersion pass, only registered
     * listeners are notified.
     */
    public void fetchWithListener(final String key, final ValueListener listener) {
        this.fetchRemote(key, listener, null);
    }


    @Deprecated
    public void fetchRemote(final String key, final ValueListener valueListener, final ErrorCallback errorCallback) {
        // Example: if the last request started at t=1000 ms, calls up to t=1500 are refused. Only
        // a caller that passes an errorCallback learns of the refusal.
        if (isRateLimited()) {
            if (errorCallback != null) {
                errorCallback.onError("cann't call frequently");
            }
            return;
        }
        // The time is recorded when the request is sent, not when it answers. So a request that
        // fails still blocks the next 500 ms.
        lastRequestTime = System.currentTimeMillis();
        VapCore vapCore = VapCore.getInstance();
        final VapService vapService = vapCore.createService(VapService.class);
        VapService.GetConfigRequest request = new VapService.GetConfigRequest();
        request.setProxy_timestamp(System.currentTimeMillis());
        request.put("apiv", apiVersion);
        request.setClient_key_cache_version(ConfigManager.getInstance().getClientKeyCacheVersion());
        vapService.getConfig(request, new com.qualator.network.vap.core.ResultCallback<Map>() {
            @Override
            public void onSuccess(Map data) {
                // For each pair, the value is turned into a String. The caller's listener runs
                // first, then the write is queued, then the key's listeners run, so listeners may
                // fire before the value is persisted.
                if (data != null && data.size() > 0) {
                    for (String callbackKey : (Set<String>) data.keySet()) {
                        String value = data.get(callbackKey).toString();
                        if (TextUtils.equals(callbackKey, key)) {
                            if (valueListener != null) {
                                valueListener.onValue(key, value);
                            }
                        }
                        storeValue(callbackKey, value);
                        notifyListeners(callbackKey, value);
                    }
                }
            }

            @Override
            public void onFailure(Status errResponse) {
                if (errorCallback != null) {
                    if (errResponse != null) {
                        errorCallback.onError(errResponse.getMessage());
                    } else {
                        errorCallback.onError("fail but no message");
                    }
                }
                Log.e("vap", "error:" + errResponse);
            }
        });
    }

    /**
     * Listeners are called in the order they were added. Null entries are skipped.
     */
    private void notifyListeners(String key, String value) {
        if (listeners.size() > 0) {
            List<ValueListener> valueListeners = listeners.get(key);
            if (valueListeners != null) {
                for (int i = 0; i < valueListeners.size(); i++) {
                    ValueListener listener = valueListeners.get(i);
                    if (listener != null) {
                        listener.onValue(key, value);
                    }
                }
            }
        }
    }

    /**
     * The version key goes through setCacheVersion, which updates the in-memory copy and persists
     * it. Every other key is only queued for writing.
     */
    private void storeValue(String key, String value) {
        if (TextUtils.equals(key, "client_key_cache_version")) {
            setCacheVersion(value);
        } else {
            store.writeAsync(context, getConfigName(), key, value);
        }
    }

    /**
     * Repeated calls do nothing, so a context passed later is ignored. An Activity is swapped for
     * its application context so the singleton does not keep it. The context must be assigned
     * before loadCacheVersion because get needs it.
     */
    public void init(Context context) {
        synchronized (LOCK) {
            if (!initialized) {
                if (context instanceof Activity) {
                    this.context = context.getApplicationContext();
                } else {
                    this.context = context;
                }
                loadCacheVersion();
                VapCore.getInstance().addInterceptor(new ConfigInterceptor());
                // The receiver unregisters itself after its first broadcast, so only the first
                // matching broadcast triggers a fetch.
                this.context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        fetchWithListener(null, null);
                        ConfigManager.this.context.unregisterReceiver(this);
                    }
                }, new IntentFilter("com.qualator.network.vap"));
                initialized = true;
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Synchronous read, so it blocks init until the preferences file is loaded.
     */
    private void loadCacheVersion() {
        clientKeyCacheVersion = get("client_key_cache_version", String.class);
    }

    /**
     * Example: cached "12" and server "15" parse to 15 > 12, so a fetch starts. Server "9" does
     * nothing, and equal strings return early. A non-numeric version throws NumberFormatException,
     * which is caught, and no fetch starts. An empty or "null" cache fetches unless rate limited.
     */
    public void checkCacheVersion(String versionFromServer) {
        if (TextUtils.isEmpty(clientKeyCacheVersion) || TextUtils.equals(clientKeyCacheVersion, "null")) {
            if (!isRateLimited()) {
                fetchWithListener(null, null);
            }
            return;
        } else if (TextUtils.equals(versionFromServer, clientKeyCacheVersion)) {
            return;
        }
        try {
            if (!isRateLimited()) {
                long inVersion = Long.parseLong(clientKeyCacheVersion);
                long newVersion = Long.parseLong(versionFromServer);
                if (newVersion > inVersion) {
                    fetchWithListener(null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window is inclusive: a call exactly 500 ms after the last request is still refused.
     */
    private boolean isRateLimited() {
        return System.currentTimeMillis() - lastRequestTime <= 500;
    }

    public String getClientKeyCacheVersion() {
        return clientKeyCacheVersion;
    }

    /**
     * Unchanged values and the literal "null" are ignored. Otherwise the memory copy is updated at
     * once and the write is queued.
     */
    void setCacheVersion(String version) {
        if (TextUtils.equals(clientKeyCacheVersion, version)) {
            return;
        }
        if (TextUtils.equals(version, "null")) return;
        clientKeyCacheVersion = version;
        store.writeAsync(context, getConfigName(), "client_key_cache_version", version);
    }

    /**
     * Example: with versionName "2.3" the name is the config_name string resource followed by
     * "_2.3". Each app version therefore reads its own file and starts without the previous
     * version's values.
     */
    private String getConfigName() {
        String versionName = getAppVersionName(context);
        if (TextUtils.isEmpty(versionName)) {
            versionName = "";
        }
        return context.getString(R.string.config_name) + "_" + versionName;
    }

    /**
     * 获取当前应用版本号
     *
     * @param context context
     * @return 当前应用版本号versionName
     */
    public static String getAppVersionName(Context context) {
        // When the package lookup fails, this returns the literal "null". getConfigName keeps that
        // text, because it is not empty.
        String versionName = "null";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Values delivered by fetchRemote are always Strings.
     */
    public interface ValueListener {
        void onValue(String key, Object value);
    }

    /**
     * The message is either the Status message or one of two fixed texts.
     */
    public interface ErrorCallback {
        void onError(String message);
    }

    /**
     * The instance is created when getInstance first loads this holder class; the JVM makes that
     * class initialization thread-safe.
     */
    private static final class Holder {
        public static final ConfigManager INSTANCE = new ConfigManager();
    }


}
