/*
 * Registers class c as the application's activity lifecycle callbacks, so each lifecycle event is
 * forwarded to a b listener, and returns whether registration worked.
 */
package com.tencent.stat.a;

import android.app.Application;
import android.os.Build;

import com.tencent.stat.common.e;

public class a_2 {

    /**
     * Shared with c, which calls h on it from its pause and resume callbacks.
     */
    static e a = com.tencent.stat.common.c.b();



    /**
     * 使用该方法监听页面的启动
     *
     * @param application
     * @param listener
     * @return 返回是否监听成功
     */
    public static Boolean a(Application application, b listener) {
        // Gives false for a null argument, or below API 14, where
        // registerActivityLifecycleCallbacks does not exist.
        if (application == null || listener == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }

        // Any Throwable from registration becomes a false result instead of propagating.
        try {
            a.h("............ start registerActivityLifecycleCallbacks.");
            application.registerActivityLifecycleCallbacks(new c(listener));
            a.h("............ end registerActivityLifecycleCallbacks.");
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }



}
