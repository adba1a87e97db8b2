/*
 * Public entry point of the statistics library. init checks its preconditions, stores and saves
 * the StatConfiguration and, when enable is set, starts page tracking, crash handling, the device
 * ID provider and device reporting. Most other calls first pass isEnabled, which reads the
 * configuration held here or loads it from UtConfigStore. They then forward to PageTracker,
 * EventDispatcher, UserSession, DeviceReporter or the crash helper. close removes the listeners
 * and saves the configuration with enable set to false, so calls that check isEnabled stop doing
 * anything.
 */
package com.jalnelix.android.lib.ut;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.device.SuidFetcher;
import com.fenvolin.lib.device.SuidInfo;
import com.jalnelix.android.lib.lifecycle.app.LifecycleManager;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.android.lib.ut.store.UtConfigStore;
import com.jalnelix.android.lib.ut.util.AppContext;
import com.jalnelix.android.lib.ut.util.DeviceInfo;
import com.jalnelix.android.lib.ut.util.ProcessUtil;
import com.qualator.configcenter.ConfigManager;
import com.qualator.network.vap.core.VapCore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 数据统计入口类
 */
public final class WDUT {
    /**
     * logger
     */
    public final static Logger logger = Logger.create("WDUT");

    final static Timer timer = new Timer();

    /**
     * Null until init or the first getStatConfiguration call; close changes its enable flag in
     * place.
     */
    private static StatConfiguration configuration;


    /**
     * 获取ut配置信息
     */
    public synchronized static StatConfiguration getStatConfiguration() {
        // Falls back to the configuration stored by UtConfigStore, so one saved by an earlier init
        // is used even before init runs in this process; the method is synchronized so concurrent
        // callers do not load it twice.
        if (configuration == null) {
            configuration = UtConfigStore.loadConfig(AppContext.getApplication());
        }
        return configuration;
    }

    /**
     * 是否debug模式
     */
    public static boolean debug() {
        return isDebugMode(getStatConfiguration());
    }

    private static boolean isDebugMode(StatConfiguration configuration) {
        boolean debug = false;
        // Debug mode needs both a debuggable app and the debug flag; either one alone gives false.
        if (AppContext.isDebuggable() && configuration != null) {
            debug = configuration.debug;
        }
        return debug;
    }

    public synchronized static boolean init(StatConfiguration config) {
        boolean isSuccess = false;

        // Each failed precondition logs and returns false before any state changes. The checks run
        // in this order: null config, main process, VapCore ready, ConfigManager ready.
        if (config == null || config.application == null) {
            logger.error("StatConfiguration param should not null in StatHelper'inited method");
            return false;
        }

        if (!ProcessUtil.isMainProcess(config.application)) {
            logger.error("init method must action in main process");
            return false;
        }

        if (!VapCore.getInstance().isInitialized()) {
            logger.error("init method must action after VapCore' init");
            return false;
        }

        if (!ConfigManager.getInstance().isInitialized()) {
            logger.error("init method must action after ConfigCenter' init");
            return false;
        }

        // The configuration is stored and saved even when enable is false, so getStatConfiguration
        // and isEnabled see the disabled setting.
        configuration = config;

        //********* 缓存Ut配置信息 *************
        AppContext.setApplication(config.application);
        UtConfigStore.saveConfig(config);


        // Returns true only when enable is set and the modules below have been started; a disabled
        // configuration is still saved but returns false.
        if (config.enable) {
            //初始化Ut日志开关监听器
            UtConfigManager.getInstance().registerConfigListener();
            boolean debugMode = isDebugMode(config);

            //******** 初始化PageViewTracker ********
            PageTracker.getInstance().init(config.application);

            //************** 初始化crashHandler *******************
            JalneLixCrashHelper.getInstance().init(config.application);

            //**************初始化设备信息提供者*****************
            SuidProvider.getInstance().initSuid(config.application, config.appKey, debugMode);

            //********** 启动设备信息上报*********************
            DeviceReporter.getInstance().start(config.appKey, config.application);

            //**************** 初始化设备信息采集模块 **************
            DeviceInfo.init(config.application);

            //*********** 发送Ut初始化成功的广播 ***********
            Intent intent = new Intent("WDUT_INITED");
            // Sends a local broadcast within the app to announce that initialization finished.
            LocalBroadcastManager.getInstance(config.application).sendBroadcast(intent);

            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 更新当前页面的属性
     *
     * @param properties page所要更新的属性集合
     */
    public static void updatePageProperties(Map<String, String> properties) {
        if (isEnabled()) {
            PageTracker.getInstance().addCurrentPageParams(properties);
        }
    }

    private static boolean isEnabled() {
        StatConfiguration config = getStatConfiguration();
        boolean result = false;
        if (config != null) {
            result = config.enable;
        } else if (AppContext.isDebuggable()) {
            throw new RuntimeException("WDUT‘init method must action before");
        } else {
            logger.error("WDUT‘init method must action before");
        }
        return result;
    }

    /**
     * 统计点击事件埋点
     *
     * @param recordName 用户操作在日志中展现的事件名称
     */
    public static void commitClickEvent(String recordName) {
        commitClickEvent(recordName, null);
    }

    /**
     * 统计点击事件埋点，与{@link #commitClickEvent(String)}二选一调用，可以添加用户操作自定义属性
     *
     * @param recordName 埋点的key，用户操作在日志中展现的事件名称
     * @param parameters click点的属性集合，String<->String形式
     */
    public static void commitClickEvent(String recordName, Map<String, String> parameters) {
        if (isEnabled()) {
            PageTracker.getInstance().recordEvent(recordName, parameters);
        }
    }

    /**
     * 统计一个事件相关的信息
     */
    public static void commitEvent(UtEvent.Builder builder) {
        // commitEvent hands the built event to dispatchEvent, while fastCommitEvent below uses
        // sendEventNow; both need a non-null builder and an enabled library.
        if (builder != null && isEnabled()) {
            EventDispatcher.getInstance().dispatchEvent(AppContext.getApplication(), builder.build());
        }

    }

    /**
     * 快速统计日志
     */
    public static void fastCommitEvent(UtEvent.Builder eventBuilder) {
        if (eventBuilder != null && isEnabled()) {
            EventDispatcher.getInstance().sendEventNow(AppContext.getApplication(), eventBuilder.build());
        }
    }

    /**
     * 更新用户信息，当用户的部分信息改变或者完善后，请通知UT
     */
    public static void userLogin(String userId, String phone) {
        if (isEnabled()) {
            // userLogin updates the stored user through updateUser, whereas userRegister below
            // goes through login on the same session.
            UserSession.getInstance(AppContext.getApplication()).updateUser(userId, phone);
        }
    }

    /**
     * 注册用户信息
     */
    public static void userRegister(String userId, String phone) {
        if (isEnabled()) {
            UserSession.getInstance(AppContext.getApplication()).login(userId, phone);
        }
    }

    public static void userLogout() {
        if (isEnabled()) {
            UserSession.getInstance(AppContext.getApplication()).clearUser();
        }
    }

    /**
     * 异步获取udid
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public static void getUDID(Context context, final UDIDCallback callback) {
        // A null context or callback makes this return without calling back; this method does not
        // check isEnabled.
        if (context != null && callback != null) {
            UTApi.getUDID(context, new DeviceInfoCallback() {
                @Override
                public void onResult(SuidInfo suidInfo) {
                    // Missing device info is mapped to a null udid, so the caller's callback
                    // receives null instead of failing on the missing object.
                    String suid = (suidInfo == null ? null : suidInfo.udid);
                    callback.onResult(suid);
                }
            });
        }
    }

    /**
     * 快速仅本地获取udid
     *
     * @param context 上下文
     */
    public static String fastGetUDID(Context context) {
        String udid = null;
        if (context != null) {
            SuidInfo suidInfo = SuidFetcher.loadLocal(context);
            udid = (suidInfo == null ? null : suidInfo.udid);
        }
        return udid;
    }


    /**
     * 上报GPS(经度/纬度)
     */
    public static void commitGPS(Context context, String longitude, String latitude) {
        // Both coordinates must be non-empty, and they are passed on in longitude, latitude order.
        if (context != null && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude) && isEnabled()) {
            DeviceReporter.getInstance().reportKeyValue(longitude, latitude);
        }
    }

    /**
     * UT关闭
     */
    static void close() {
        final Application context = AppContext.getApplication();
        if (context != null) {
            // Outside the main process, close only logs and changes nothing.
            if (!ProcessUtil.isMainProcess(context)) {
                logger.error("close method must action in main process");

            } else {
                //关闭埋点页面监听
                PageTracker.getInstance().unregister(context);
                //关闭UT日志配置开关监听器
                UtConfigManager.getInstance().unregisterConfigListener();
                //关闭Lifecycle监听器
                LifecycleManager.getInstance(context).unregister();
                //关闭地理位置上报的监听
                DeviceReporter.getInstance().stopLocation(context);

                StatConfiguration config = getStatConfiguration();
                if (config != null) {
                    // Turning off enable on the shared configuration object makes isEnabled return
                    // false at once, and saving it makes any configuration loaded later from
                    // UtConfigStore disabled too.
                    config.enable = false;

                    //更新配置信息
                    UtConfigStore.saveConfig(config);
                    //发送关闭ut的广播
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent("WDUT_CLOSED"));
                }
            }
        }
    }


    /**
     * UDID获取回调
     */
    public interface UDIDCallback {
        /**
         * 获取到的udid
         */
        void onResult(String udid);
    }

    public static void addExtDataOnCrash(HashMap<String, String> extraDatas) {
        if (isEnabled()) {
            JalneLixCrashHelper.getInstance().addExtraData(extraDatas);
        }
    }

    /**
     * Does not check isEnabled, so the patch version is recorded even before init or after close.
     */
    public static void addPatchVersion(String patchVersion) {
        // The patch version is stored on the dispatcher, and UTApi.getPatchVersion reads it back
        // from there.
        EventDispatcher.getInstance().setPatchVersion(patchVersion);
    }

    public static String getCurPage() {
        // Returns an empty string rather than null when the library is disabled.
        return isEnabled() ? PageTracker.getInstance().getCurrentPageSpm() : "";
    }

    public static void addPageSwitchListener(PageSwitchListener listener) {
        if (isEnabled()) {
            PageTracker.getInstance().addPageSwitchListener(listener);
        }
    }

    public static void removePageSwitchListener(PageSwitchListener listener) {
        if (isEnabled()) {
            PageTracker.getInstance().removePageSwitchListener(listener);
        }
    }

    public static void trackViewResume(final View view) {
        // A null view is ignored; resume and pause events reach PageTracker only while the library
        // is enabled.
        if (isEnabled() && view != null) {
            PageTracker.getInstance().onViewResume(view);
        }
    }

    public static void trackViewPause(final View view) {
        if (isEnabled() && view != null) {
            PageTracker.getInstance().onViewPause(view);
        }
    }

}
