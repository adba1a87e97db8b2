/*
 * Reads update settings from a config center, decides whether an app update is offered, and hands
 * the result to the UI and to download listeners. `init` must run first, because `checkUpdate`
 * uses the stored config center and application context. `checkUpdate` merges the "apk_update" and
 * "apk_ab_update" entries into one `UpdateResponse`. It reports that response through
 * `notifyListener`, then may start `UpdateActivity` with it. Download progress comes back as
 * messages to `handler` through a `Messenger` passed in the intent, and `handler` forwards them to
 * the registered `DownloadListener`.
 */
package com.jalnelix.wdupdate.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.configcenter.ConfigManager;

public class UpdateManager {
    /**
     * Declared volatile so that the double-checked locking in `getInstance` never publishes a
     * partly built instance to another thread.
     */
    private static volatile UpdateManager instance;
    private ConfigManager configCenter;
    private Context appContext;
    private UpdateCallback updateListener;
    private int layoutResId;
    private boolean showUpdateActivity = true; //默认弹出更新Dialog
    private boolean statsDisabled; //默认为false，此时上报统计数据
    private boolean installing;
    private DownloadListener callback;
    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that first calls
     * `getInstance`. It turns what 0, 1 and 2 into onStart, onProgress(arg1) and onFinish(arg1,
     * obj), and ignores other codes. A missing callback makes every message a no-op.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (callback != null) {
                    callback.onStart();
                }
            }
            if (msg.what == 1) {
                if (callback != null) {
                    callback.onProgress(msg.arg1);
                }
            }
            if (msg.what == 2) {
                if (callback != null) {
                    callback.onFinish(msg.arg1, (String) msg.obj);
                }
            }
        }
    };

    private UpdateManager() {
    }

    /**
     * Checks once without the lock and again inside it, so only the first callers pay for
     * synchronization and exactly one instance is ever built.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context throws `NullPointerException` from `requireNonNull`. The application context
     * is kept, so later activity starts need `FLAG_ACTIVITY_NEW_TASK`.
     */
    public void init(Context context) {
        appContext = UpdateUtil
                .requireNonNull(context)
                .getApplicationContext();
        configCenter = ConfigManager.getInstance();
    }

    /**
     * Every path ends in exactly one `notifyListener` call. Only the paths that find a usable
     * response go on to `launchUpdateActivity`, which applies its own checks.
     */
    public void checkUpdate() {
        UpdateResponse updateConf = configCenter.get("apk_update", UpdateResponse.class);
        UpdateResponse abUpdateConf = configCenter.get("apk_ab_update", UpdateResponse.class);
        if (updateConf == null && abUpdateConf == null) {
            Log.e("WdUpdate", "check app version from appConf success，but response is both null");
            // 500 marks the case where the config center has neither key. The listener gets a null
            // response.
            notifyListener(500, null);
        } else if (updateConf != null && abUpdateConf != null) {
            // Both entries exist but neither names a version, so the listener hears update type 0
            // and no activity is shown.
            if (TextUtils.isEmpty(updateConf.versionName) && TextUtils.isEmpty(abUpdateConf.versionName)) {
                notifyListener(0, null);
                return;
            }
            UpdateResponse response = null;
            if (!TextUtils.isEmpty(updateConf.versionName) && !TextUtils.isEmpty(abUpdateConf.versionName)) {
                // With both versions present, `pickNewerResponse` chooses; for example "2.1"
                // against "2.3" picks the "apk_ab_update" entry.
                response = UpdateUtil.pickNewerResponse(updateConf, abUpdateConf);
            } else if (!TextUtils.isEmpty(updateConf.versionName)) {
                response = updateConf;
            } else if (!TextUtils.isEmpty(abUpdateConf.versionName)) {
                response = abUpdateConf;
            }

            if (response == null) {
                Log.e("WdUpdate", "check app version from appConf success，version compare is failed");
                notifyListener(0, null);
                return;
            }

            boolean isGreater = UpdateUtil.isVersionGreater(response.versionName, UpdateUtil.getAppVersionName(appContext));
            //配置的版本不大于当前版本，就不用更新
            if (!TextUtils.isEmpty(response.versionName) && !isGreater) {
                response.updateType = 0;
            }
            notifyListener(response.updateType, response);
            launchUpdateActivity(response);
        } else {
            // Exactly one entry is non-null here, so `response` can't be null.
            UpdateResponse response = (updateConf != null) ? updateConf : abUpdateConf;
            boolean isGreater = UpdateUtil.isVersionGreater(response.versionName, UpdateUtil.getAppVersionName(appContext));
            //配置的版本不大于当前版本，就不用更新
            if (!TextUtils.isEmpty(response.versionName) && !isGreater) {
                response.updateType = 0;
            }
            notifyListener(response.updateType, response);
            launchUpdateActivity(response);
        }

    }

    /**
     * The callback is posted to the main thread, so callers may run `checkUpdate` on any thread.
     * The second null check covers a listener cleared between posting and running.
     */
    public void notifyListener(final int updateType, final UpdateResponse response) {
        if (updateListener != null) {
            UpdateUtil.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    if (updateListener != null) {
                        updateListener.onCheckResult(updateType, response);
                    }
                }
            });
        }
    }

    /**
     * 展示一个界面，用于用户进行更新提示
     */
    private void launchUpdateActivity(final UpdateResponse response) {
        if (response == null) {
            return;
        }

        // Returns without UI when the type is 0, the URL or version is empty, the size is 0, or
        // the version equals the installed one.
        if (response.updateType == 0
                || TextUtils.isEmpty(response.apkUrl)
                || response.apkSize == 0
                || TextUtils.isEmpty(response.versionName)
                || response.versionName.equals(UpdateUtil.getAppVersionName(appContext))) {
            Log.d("WdUpdate", "The version is the latest version");
            return;
        }

        if (showUpdateActivity) {
            Intent intent = new Intent(appContext, UpdateActivity.class);
            if (layoutResId != 0) {
                intent.putExtra("layout", layoutResId);
            }
            intent.putExtra("data", response);
            if (callback != null) {
                // The `Messenger` is added only when a `DownloadListener` is registered. Without
                // it, `startDownload` receives a null handler and falls back to the callback or
                // `DefaultDownloadListener`.
                intent.putExtra("handler", new Messenger(handler));
            }
            // Required because `appContext` is an application context, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    /**
     * 是否在弹出更新的框的时候，
     * 自动展示UpdateActivity，也可由设置者自行根据不同的UpdateType
     * 来自行确立操作方式
     */
    public void setShowUpdateActivity(boolean showUpdateActivity) {
        this.showUpdateActivity = showUpdateActivity;
    }

    /**
     * 自定义弹出更新Dialog的监听器
     */
    public void setUpdateListener(UpdateCallback updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Read both by `handler` when it relays messages and by `UpdateUtil.startDownload` when no
     * `Messenger` is given. Set it before `checkUpdate` so that `launchUpdateActivity` attaches
     * the `Messenger`.
     */
    public void setCallback(DownloadListener callback) {
        this.callback = callback;
    }

    public DownloadListener getCallback() {
        return callback;
    }

    public Context getContext() {
        return appContext;
    }


    public boolean isStatsDisabled() {
        return statsDisabled;
    }

    public boolean isInstalling() {
        return installing;
    }
}
