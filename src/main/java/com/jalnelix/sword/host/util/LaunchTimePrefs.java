/*
 * Records a launch timestamp in a private SharedPreferences file and later reports how much time
 * has passed since then. The timestamp is `SystemClock.elapsedRealtime()`, so it counts from
 * device boot.
 */
package com.jalnelix.sword.host.util;

import android.content.Context;
import android.os.SystemClock;

public class LaunchTimePrefs {

    public static void saveStartTime(Context context) {
        // Stores elapsed realtime since boot, and clear() drops every other key in
        // this file first.
        context.getSharedPreferences("android.support.launch", Context.MODE_PRIVATE).edit().clear().putLong("startTime", SystemClock.elapsedRealtime()).apply();
    }

    public static long getElapsedSinceStart(Context context) {
        // The default is the current clock, so when no start time has been saved the result is
        // about 0. After a reboot, the stored value can be larger than the current clock, which
        // gives a negative result.
        long startTime = context.getSharedPreferences("android.support.launch", Context.MODE_PRIVATE).getLong("startTime", SystemClock.elapsedRealtime());
        return SystemClock.elapsedRealtime() - startTime;
    }

    public static void clearStartTime(Context context) {
        // Removes every key in the file, not only startTime.
        context.getSharedPreferences("android.support.launch", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
