/*
 * Static helpers for the push code: posting to the main thread, checking which process is running,
 * checking the network, building gateway API URLs, and blocking until PushSdk finishes
 * initializing. buildApiUrl combines the test or production base, the KD_APIV metadata value and
 * an API name. WDObtainPushTagDelegate uses it to form its request URL.
 */
package com.fenvolin.lib.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.Iterator;
import java.util.List;

class PushUtils {

    private final static Logger logger = LoggerFactory.create("kdpush");

    /**
     * Bound to the main looper when the class loads, so post and postDelayed run the runnable on
     * the main thread whatever thread calls them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static boolean isMainProcess(Context context) {
        // Starts as true, so an exception counts as the main process. If getProcessName finds no
        // match, it returns "", which differs from the package name and gives false.
        boolean inMain = true;
        try {
            String mainProcess = context.getPackageName();
            String currentProcess = getProcessName(context);
            inMain = currentProcess.equals(mainProcess);
        } catch (Exception e) {
        }

        return inMain;
    }

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "";
        } else {
            // Searches the running processes for the current pid. The first null entry ends the
            // search with "".
            List list = activityManager.getRunningAppProcesses();
            if (list != null) {
                Iterator iterator = list.iterator();

                while(iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo)iterator.next();
                    if (process == null) {
                        return "";
                    }

                    if (process.pid == pid) {
                        return process.processName;
                    }
                }

                return "";
            } else {
                return "";
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Returns true when the context is null or a lookup throws. It returns false only when
        // there is no active network, or when the active one is both unavailable and not
        // connected.
        boolean isAvailable = true;
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null) {
                    isAvailable = false;
                } else if (!info.isAvailable() && !info.isConnected()) {
                    isAvailable = false;
                }
            } catch (Exception e) {
            }
        }

        return isAvailable;
    }

    public static String buildApiUrl(Context context, String apiName) {
        // For example, in production with KD_APIV 3 and apiName "wd/pb/push/get_pushtag", the
        // result is the production base followed by "/3/wd/pb/push/get_pushtag".
        String url = PushSdk.isTestEnvironment() ? "https://gw.test.pushgateway.example/app" : "https://gw.api.pushgateway.example/app";
        url += "/" + getApiVersion(context) + "/" + apiName;
        return url;
    }

    private static final String getApiVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        String apiV = "";
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getInt gives 0 when the key is absent, so missing metadata produces "0". A failed
            // package lookup leaves apiV as "".
            int code = appInfo.metaData != null ? appInfo.metaData.getInt("KD_APIV") : 0;
            apiV = code + "";
            if (TextUtils.isEmpty(apiV)) {
                logger.error("APIV not set , please check");
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("obtain app APIV error", e);
        }

        return apiV;
    }

    public static void waitForPushInit(Context ctx) {
        long beginTime = System.currentTimeMillis();
        PushSdk pushSdk = PushSdk.getInstance(ctx);
        if (!pushSdk.isInitialized()) {
            String threadName = Thread.currentThread().getName();
            // Object.wait needs the monitor, so the code locks the thread-name string and uses
            // wait(10) as a 10 ms pause between checks of isInitialized. Interruptions are
            // swallowed, so the loop keeps going until initialization finishes.
            synchronized (threadName) {
                while (!pushSdk.isInitialized()) {
                    try {
                        logger.verbose("wait push init:" + Thread.currentThread().getName());
                        threadName.wait(10L);
                    } catch (Throwable throwable) {
                    }
                }
            }
        }
        // Waits longer than 1000 ms are logged as errors, but the method still returns normally.
        long elapsedTime = System.currentTimeMillis() - beginTime;
        if (elapsedTime > 1000)
            logger.error("wait push init spent too much time:" + elapsedTime);
    }
}
