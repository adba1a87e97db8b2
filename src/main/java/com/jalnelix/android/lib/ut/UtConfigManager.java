/*
 * Keeps the online UT configuration and answers policy questions from it. registerConfigListener
 * asks the config center for the utConfig value once and subscribes to later pushes. Both paths
 * feed onConfigChanged, which parses the JSON into the shared Config field and closes WDUT when
 * the config disables UT. The getters read that field and fall back to built-in defaults while no
 * config has been parsed, so they work before any value arrives.
 */
package com.jalnelix.android.lib.ut;

import android.content.Context;

import com.jalnelix.android.lib.ut.bean.UploadBatch;
import com.jalnelix.android.lib.ut.bean.config.Config;
import com.jalnelix.android.lib.ut.bean.config.Priority;
import com.jalnelix.android.lib.ut.bean.config.Sampling;
import com.jalnelix.android.lib.ut.bean.config.Tactics;
import com.jalnelix.android.lib.ut.util.JsonUtil;
import com.jalnelix.android.lib.ut.util.NetworkUtil;
import com.jalnelix.vap.android.header.HeaderProvider;
import com.qualator.configcenter.ConfigManager;
import com.qualator.configcenter.ResultCallback;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责管理在线配置更新
 */
final class UtConfigManager {

    private static volatile UtConfigManager instance = null;

    /**
     * Null until the first successful parse; each update replaces the whole object.
     */
    private Config config;
    /**
     * Kept so unregisterConfigListener can remove the same listener object.
     */
    private ConfigManager.ValueListener configListener;
    /**
     * Boxed so null means WDUT.debug() has not been read yet.
     */
    private Boolean debugMode;

    private UtConfigManager() {

    }

    static UtConfigManager getInstance() {
        if (instance == null) {
            synchronized (UtConfigManager.class) {
                if (instance == null) {
                    instance = new UtConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册在线参数并且获取在线参数
     */
    void registerConfigListener() {
        VapCore.getInstance().sendRequest("vdash", "vdash.utCollector", "0.2", new HeaderProvider() {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(1);
                // Marks this request with the same x-origin value that EventDispatcher looks for
                // in event params.
                headers.put("x-origin", "WindTrack");
                return headers;
            }
        });
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.fetchAsync("utConfig", String.class, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // The one-time fetch passes online=false, so it only fills config when nothing has
                // been parsed yet; pushed values passed with online=true always replace it.
                onConfigChanged(result, false);
            }
        });
        configListener = new ConfigManager.ValueListener() {
            @Override
            public void onValue(String key, Object value) {
                onConfigChanged(value, true);
            }
        };
        configManager.addListener("utConfig", configListener);
    }

    private void onConfigChanged(Object object, boolean online) {
        WDUT.logger.debug("[ONLIEN :" + online + "]" + object);
        if (object != null) {
            String value = object.toString();
            if (config == null || online) {
                // Parsing and assigning are done under the singleton's lock.
                synchronized (instance) {
                    config = JsonUtil.parse(value, Config.class);
                }
            }
            // A config with utEnabled false shuts down WDUT right after it is stored.
            if (config != null && !config.utEnabled) {
                WDUT.close();
            }
        }
    }

    void unregisterConfigListener() {
        if (configListener != null)
            ConfigManager.getInstance().removeListener(configListener);
        configListener = null;
    }

    /**
     * Returns p of the first entry whose eventid matches; no config, no list or no match gives 0.
     */
    public int getPriority(int eventid) {
        if (config == null || config.utEventPriorityList == null) {
            return 0;
        }
        int prior = 0;
        ArrayList<Priority> priorities = config.utEventPriorityList;
        int N = priorities.size();
        for (int i = 0; i < N; i++) {
            Priority priority = priorities.get(i);
            if (priority.eventid == eventid) {
                prior = priority.p;
                break;
            }
        }
        return prior;
    }

    /**
     * 判断是否开启崩溃监测
     *
     * @return true:开启崩溃监测，false未开启
     */
    public boolean isCrashTraceEnabled() {
        // Without an online config the local StatConfiguration decides, defaulting to true when
        // that is missing too; with one, utCrashEnabled and utEnabled must both be true.
        boolean enabled = true;
        if (config == null) {
            StatConfiguration config = WDUT.getStatConfiguration();
            if (config != null) {
                enabled = config.traceCrash;
            }
        } else {
            enabled = config.utCrashEnabled && config.utEnabled;
        }
        return enabled;
    }

    public int getBatchNumOfUpload(Context context) {
        if (context == null) {
            // A null context gives one record per upload.
            return 1;
        }
        if (debugMode != null && debugMode) {
            return 1;
        }
        if (debugMode == null) {
            // The debug flag is read from WDUT once and cached; the check above uses the cached
            // value.
            debugMode = WDUT.debug();
        }
        //当前是否为Wi-Fi应用场景
        boolean isWifi = NetworkUtil.isWifi(context);
        if (config == null) {
            return UploadBatch.getDefaultSize(isWifi);
        }
        //即时上传策略每次只上传一条
        int strategy = config.utUploadStrategy;
        // utUploadStrategy holds a Tactics ordinal; the INSTANT strategy uploads one record at a
        // time.
        if (Tactics.INSTANT.ordinal() == strategy) {
            return 1;
        }
        if (config.utBatchNumOfUpload == null || config.utBatchNumOfUpload.isEmpty()) {
            return UploadBatch.getDefaultSize(isWifi);
        }
        HashMap<String, Integer> batchSizes = config.utBatchNumOfUpload;
        // Configured "wifi" and "mobile" sizes take precedence for the current network.
        if (isWifi) {
            if (batchSizes.containsKey("wifi")) {
                return batchSizes.get("wifi");
            }
        } else {
            if (batchSizes.containsKey("mobile")) {
                return batchSizes.get("mobile");
            }
        }
        // When the map lacks the key for the current network, Wi-Fi gets 16 and mobile gets 8.
        if (isWifi) {
            return 16;
        }
        return 8;
    }

    public int getSessionResetDuration() {
        // The config value is in seconds, e.g. 60 gives 60000 ms; 0 or no config gives 30000 ms.
        return config != null && config.utDurationOfResetSession != 0 ? config.utDurationOfResetSession * 1000 : 30 * 1000;
    }

    /**
     * The first entry with a matching event id decides, returning rateOfFailed when failed is true
     * and rateOfSuccess otherwise; no config, an empty list or no match gives 100, which keeps
     * every event.
     */
    public int getSampleRate(int eventid, boolean failed) {
        if (config == null) {
            return 100;
        }
        if (config.utSampleRateList == null || config.utSampleRateList.size() == 0) {
            return 100;
        }
        int N = config.utSampleRateList.size();
        for (int i = 0; i < N; i++) {
            Sampling sampling = config.utSampleRateList.get(i);
            if (sampling.eventid == eventid) {
                return failed ? sampling.rateOfFailed : sampling.rateOfSuccess;
            }
        }
        return 100;
    }

    public int getSelfSampleRate() {
        // With no config this returns 10, so EventDispatcher keeps about one WindTrack event in
        // ten.
        return config == null ? 10 : config.utSelfSampleRate;
    }

}
