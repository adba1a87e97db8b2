/*
 * Receives each event that MonitorReporter forwards, with its parameters and a logging flag.
 */
package com.fenvolin.lib.monitor;

import java.util.Map;

public interface MonitorListener {

	void report(String action,Map<String,String> params,boolean showLog);
}
