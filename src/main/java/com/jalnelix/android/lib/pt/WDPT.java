/*
 * Public entry point that starts and stops performance monitoring on top of the WDUT analytics
 * library. init sets up the lifecycle, leak, config-driven block and shutdown monitors only if
 * WDUT.init succeeds. release undoes them when the analytics side reports that it has closed.
 * attachBaseContext and reportLaunchTime together measure the launch time.
 */
package com.jalnelix.android.lib.pt;

import android.app.Application;
import android.content.Context;

import com.jalnelix.android.lib.ut.util.ProcessUtil;
import com.jalnelix.android.lib.ut.StatConfiguration;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;

public class WDPT {

    static Application application;
    private static volatile long attachTime;

    public synchronized static boolean init(StatConfiguration configuration){
        boolean isInited = WDUT.init(configuration);
        if (isInited) {
            // 页面生命周期监控
            ActivityPerfMonitor.getInstance().register(configuration.application);

            // Leak monitoring runs only in the main process; the other monitors register in every
            // process.
            if (ProcessUtil.isMainProcess(configuration.application)) {
                // 初始化内存泄露监控
                LeakCanaryMonitor.getInstance().init(configuration.application);
            }

            // 开启流畅度监控开关
            ApmConfigManager.getInstance().startListening();

            // 监听 UT 关闭
            UtClosedMonitor.getInstance().register(configuration.application);

            // Assigned after the monitors are set up; ApmConfigManager reads this field when it
            // starts BlockMonitor.
            application = configuration.application;
        }
        return isInited;
    }

    static void release() {
        // 停止页面性能数据上报
        ActivityPerfMonitor.getInstance().unregister(application);

        // 停止卡顿监控
        BlockMonitor.getInstance().stop();

        // 释放 LeakCanary 可能持有的资源
        LeakCanaryMonitor.getInstance().release(application);

        // 去掉 UT 关闭监听
        UtClosedMonitor.getInstance().unregister(application);
        ApmConfigManager.getInstance().stopListening();
    }

    public static void attachBaseContext(Context context) {
        if (ProcessUtil.isMainProcess(context)) {
            // Start of the launch interval; only the main process records one, so other processes
            // never report a launch time.
            attachTime = System.currentTimeMillis();
        }
    }

    static void reportLaunchTime() {
        // Called on every activity onCreate; clearing attachTime lets only the first call report,
        // e.g. attach at 10000 and first create at 10800 give 800 ms as event 3105 under
        // launching. Intervals of zero or less are dropped.
        if (attachTime != 0) {
            long launchTime = System.currentTimeMillis() - attachTime;
            attachTime = 0;
            if (launchTime > 0) {
                UtEvent.Builder builder = new UtEvent.Builder();
                builder.setEventId(3105)
                    .setCategory("launching").setPage(String.valueOf(launchTime));
                WDUT.commitEvent(builder);
            }
        }
    }

}
