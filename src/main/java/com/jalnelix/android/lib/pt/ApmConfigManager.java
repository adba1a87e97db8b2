/*
 * Loads the APM config from the config center and starts block monitoring when it is enabled.
 * startListening does a one-off async fetch, applied only if nothing is parsed yet, and registers
 * a listener whose pushed values always reparse; stopListening removes that listener.
 */
package com.jalnelix.android.lib.pt;

import com.jalnelix.android.lib.pt.state.FlagHolder;
import com.jalnelix.android.lib.ut.util.JsonUtil;
import com.qualator.configcenter.ConfigManager;
import com.qualator.configcenter.ResultCallback;

final class ApmConfigManager {

    private volatile  static ApmConfigManager instance =  null;

    private FlagHolder apmConfig;
    private ConfigManager.ValueListener configListener;

    private ApmConfigManager() {
    }

    static ApmConfigManager getInstance() {
        if (instance == null) {
            synchronized (ApmConfigManager.class) {
                if (instance == null) {
                    instance = new ApmConfigManager();
                }
            }
        }
        return instance;
    }

    void startListening() {
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.fetchAsync("apmConfig", String.class, new ResultCallback<String>() {
            @Override
            public void onResult(String value) {
                applyConfig(value, false);
            }
        });

        configListener = new ConfigManager.ValueListener() {
            @Override
            public void onValue(String key, Object value) {
                applyConfig(value, true);
            }
        };
        configManager.addListener("apmConfig", configListener);
    }

    private void applyConfig(Object value, boolean forceUpdate) {
        if (value != null) {
            String config = value.toString();
            // A fetch result, with forceUpdate false, is ignored once a config exists, so a late
            // fetch cannot overwrite a newer pushed value; listener updates always replace it.
            if (apmConfig == null || forceUpdate) {
                synchronized (instance) {
                    apmConfig = JsonUtil.parse(config, FlagHolder.class);
                }
            }
            if (apmConfig != null) {
                if (apmConfig.enabled) {
                    // Runs for every applied value whose flag is enabled, using the application
                    // that WDPT.init stores.
                    BlockMonitor.getInstance().start(WDPT.application);
                }
            }
        }
    }

    void stopListening() {
        if (configListener != null) {
            ConfigManager.getInstance().removeListener(configListener);
            // Cleared so a repeated stopListening is a no-op.
            configListener = null;
        }
    }

}
