/*
 * Forwards APM hooks to MonitorReporter, passing only the "thor" and "httpdns" hooks through.
 */
package com.jalnelix.android.lib.adapter;

import com.fenvolin.lib.monitor.MonitorReporter;
import com.jalnelix.android.lib.adaptee.ApmHook;

import java.util.Map;

@SuppressWarnings({"WeakerAccess"})
public final class FenvolinMonitorAdapter implements ApmHook {

    private boolean debug;

    public FenvolinMonitorAdapter() {
        this(false);
    }

    public FenvolinMonitorAdapter(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void report(String hook, Map<String, String> arguments) {
        // The match ignores case, but the report always uses the lower-case name, so "THOR" is
        // sent as "thor". Any other hook is dropped.
        if ("thor".equalsIgnoreCase(hook)) {
            MonitorReporter.report("thor", arguments);
        }
        if ("httpdns".equalsIgnoreCase(hook)) {
            MonitorReporter.report("httpdns", arguments);
        }
    }
}
