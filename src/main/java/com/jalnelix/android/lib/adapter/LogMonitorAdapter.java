/*
 * Dumps APM hook data to the Android log at info level under one tag. It writes a start banner,
 * the hook name, one key=value line per entry, then an end banner.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Log;

import com.jalnelix.android.lib.adaptee.ApmHook;

import java.util.Map;

@SuppressWarnings({"WeakerAccess"})
public final class LogMonitorAdapter implements ApmHook {

    @Override
    public void report(String hook, Map<String, String> arguments) {
        // A null map logs nothing, and an empty map logs only the banners and the hook name.
        if (arguments != null) {
            Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
            Log.i("thor-monitor-log", String.format("origin %s", hook));
            for (String key : arguments.keySet()) {
                Log.i("thor-monitor-log", String.format("%s=%s", key, arguments.get(key)));
            }
            Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
        }
    }
}
