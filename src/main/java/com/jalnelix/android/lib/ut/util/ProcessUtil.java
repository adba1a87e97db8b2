/*
 * Tells whether this process is the app's main process. It looks for this pid among the running
 * app processes and checks that its process name equals the package name. Any failure, including a
 * null process list, answers false.
 */
package com.jalnelix.android.lib.ut.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.List;

public class ProcessUtil {

    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            String pkgName = context.getPackageName();
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid && pkgName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        return false;
    }

}
