/*
 * Installs a process-wide uncaught-exception handler that saves a crash report before passing the
 * crash on. init creates the handler, which chains to the default handler already installed, and
 * then asks EventCacheManager to upload any crash saved in an earlier run. Extra key-value data
 * from addExtraData is stored on the handler and included in each report, so it only takes effect
 * after init.
 */
package com.jalnelix.android.lib.ut;

import android.content.Context;
import android.os.Process;

import com.jalnelix.android.lib.ut.bean.ParamRecord;
import com.jalnelix.android.lib.ut.store.CrashStore;
import com.jalnelix.android.lib.ut.util.ErrorReporter;

import java.util.HashMap;

/**
 * 处理crash
 */
final class JalneLixCrashHelper {

    private static volatile JalneLixCrashHelper instance = null;

    private CrashHandler crashHandler;

    private JalneLixCrashHelper() {
    }

    /**
     * 获取单例
     */
    static JalneLixCrashHelper getInstance() {
        if (instance == null) {
            synchronized (JalneLixCrashHelper.class) {
                if (instance == null) {
                    instance = new JalneLixCrashHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化crash处理模块
     */
    void init(Context context) {
        crashHandler = new CrashHandler(context);
        EventCacheManager.getInstance(context.getApplicationContext()).loadCached();
    }

    void addExtraData(HashMap<String, String> extraDatas) {
        if (crashHandler != null && extraDatas != null && !extraDatas.isEmpty()) {
            crashHandler.extraData.putAll(extraDatas);
        }
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        /**
         * Captured before this handler replaces it, so the earlier handler still receives every
         * crash after the report is saved.
         */
        final Thread.UncaughtExceptionHandler defaultHandler;
        final Context context;
        public HashMap<String, String> extraData = new HashMap<>();

        public CrashHandler(Context context) {
            this.context = context;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // 记录错误信息并持久化
            handleException(ex);
            // 交给默认处理器，没有则结束进程
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                // With no earlier handler, the process is ended directly so it cannot keep running
                // after an uncaught exception.
                Process.killProcess(Process.myPid());
                System.exit(1);
            }

        }

        private boolean handleException(Throwable ex) {
            if (ex == null) {
                return false;
            }
            WDUT.logger.warn(ex.getMessage(), ex);
            // The report is built and saved only when crash tracing is on in UtConfigManager; the
            // exception is logged either way.
            if (UtConfigManager.getInstance().isCrashTraceEnabled()) {
                // 收集错误堆栈信息
                ParamRecord reporter = ErrorReporter.createReport(context, ex, extraData);
                String stack = reporter.toParamString();
                // 持久化
                CrashStore.saveCrash(context, stack);
            }
            return true;
        }


    }

}
