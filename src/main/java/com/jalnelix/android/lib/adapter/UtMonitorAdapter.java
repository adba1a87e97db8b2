/*
 * Turns APM hook maps into UtEvent builders and commits them through WDUT. report picks a handler
 * by hook name: thor and httpdns each have their own, and vap and vap-hybrid share one. The thor
 * and vap handlers take request time, response size and status out of the map and put them in the
 * page, action and label fields. All three handlers copy the remaining entries into the event
 * params and set report-now from a failure flag. Each one logs a completion line, also dumps the
 * map when verbose, and swallows its own exceptions.
 */
package com.jalnelix.android.lib.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.adaptee.ApmHook;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess"})
public final class UtMonitorAdapter implements ApmHook {

    // When true, each handler also writes every argument to the log before its completion line.
    private boolean verbose = false;

    public UtMonitorAdapter(boolean verbose) {
        this.verbose = verbose;
    }

    public UtMonitorAdapter() {
        this(false);
    }

    // Null or empty maps and unrecognised hooks produce no event, and hook names are matched
    // ignoring case.
    @Override
    public void report(String hook, Map<String, String> arguments) {
        if (arguments == null || arguments.size() == 0) {
            return;
        }

        if ("thor".equalsIgnoreCase(hook)) {
            reportThor(arguments);
        } else if ("httpdns".equalsIgnoreCase(hook)) {
            reportHttpDns(arguments);
        } else if ("vap".equalsIgnoreCase(hook)){
            reportVap(arguments);
        } else if ("vap-hybrid".equalsIgnoreCase(hook)){
            reportVap(arguments);
        }
    }

    private void reportHttpDns(Map<String, String> arguments){
        try{
            // parseBoolean is true only for "true" in any case, so a missing or different value
            // counts as not failed.
            boolean failed = Boolean.parseBoolean(arguments.get("failed"));
            String page = null;
            String action = null;
            String category = "HttpDns";
            // Event id 3109 is fixed for this handler, unlike the 3103 used by the thor and vap
            // handlers.
            int eventId = 3109;
            String argument = arguments.get("argument");
            UtEvent.Builder builder = new UtEvent.Builder();
            builder.setEventId(eventId)
                    .setCategory(category)
                    .setParams(new HashMap<>(arguments))
                    .setReportNow(failed);
            // The failure flag becomes the page when argument is "args1" and the action when it is
            // "args2". For example, failed "true" with "args2" sets action "true" and no page. Any
            // other argument sets neither field.
            if(TextUtils.equals(argument,"args1")){
                page = String.valueOf(failed);
            }
            else if(TextUtils.equals(argument,"args2")){
                action = String.valueOf(failed);
            }
            if(!TextUtils.isEmpty(page)){
                builder.setPage(page);
            }
            if(!TextUtils.isEmpty(action)){
                builder.setAction(action);
            }
            WDUT.commitEvent(builder);
            if (verbose) {
                Log.i("httpdns-monitor-hz-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String key : arguments.keySet()) {
                    Log.i("httpdns-monitor-hz-log", String.format("%s=%s", key, arguments.get(key)));
                }
                Log.i("httpdns-monitor-hz-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            // Logged whether or not verbose is set, but skipped when commitEvent throws.
            Log.i("httpdns-monitor-hz-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void reportVap(Map<String, String> arguments){
        try{
            String requestTime = arguments.get("request_time");
            String responseSize = arguments.get("response_size");
            String status = arguments.get("status");
            // Read before the removals, and the "failed" key itself stays in the map and so in the
            // params.
            boolean failed = Boolean.parseBoolean(arguments.get("failed"));
            // 移除无用参数
            arguments.remove("request_time");
            arguments.remove("response_size");
            arguments.remove("status");
            int eventId = 3103;
            String category = "WDNetworking";
            UtEvent.Builder builder = new UtEvent.Builder();
            builder.setEventId(eventId)
                    .setCategory(category)
                    .setPage(requestTime)
                    .setAction(responseSize)
                    .setLabel(status)
                    .setParams(new HashMap<>(arguments))
                    .setReportNow(failed);
            WDUT.commitEvent(builder);
            if (verbose) {
                Log.i("vap-monitor-hz-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String key : arguments.keySet()) {
                    Log.i("vap-monitor-hz-log", String.format("%s=%s", key, arguments.get(key)));
                }
                // The removed values are logged separately because the map loop no longer sees
                // them.
                Log.i("vap-monitor-hz-log", String.format("%s=%s", "request_time", requestTime));
                Log.i("vap-monitor-hz-log", String.format("%s=%s", "response_size", responseSize));
                Log.i("vap-monitor-hz-log", String.format("%s=%s", "status", status));
                Log.i("vap-monitor-hz-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("vap-monitor-hz-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void reportThor(Map<String, String> arguments) {
        try {
            String requestTime = arguments.get("request_time");
            String responseSize = arguments.get("response_size");
            String status = arguments.get("status");
            // Any status other than "1" counts as failed: "1" gives false, while "0" or a missing
            // status gives true and so sets report-now.
            boolean failed = !"1".equalsIgnoreCase(status);
            // 移除无用参数
            arguments.remove("request_time");
            arguments.remove("response_size");
            arguments.remove("status");
            int eventId = 3103;
            // Shares event id 3103 with the vap handler, but the category differs.
            String category = "thor";
            UtEvent.Builder builder = new UtEvent.Builder();
            builder.setEventId(eventId)
                    .setCategory(category)
                    .setPage(requestTime)
                    .setAction(responseSize)
                    .setLabel(status)
                    .setParams(new HashMap<>(arguments))
                    .setReportNow(failed);
            WDUT.commitEvent(builder);
            if (verbose) {
                Log.i("thor-monitor-hz-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");
                for (String key : arguments.keySet()) {
                    Log.i("thor-monitor-hz-log", String.format("%s=%s", key, arguments.get(key)));
                }
                Log.i("thor-monitor-hz-log", String.format("%s=%s", "request_time", requestTime));
                Log.i("thor-monitor-hz-log", String.format("%s=%s", "response_size", responseSize));
                Log.i("thor-monitor-hz-log", String.format("%s=%s", "status", status));
                // Unlike the vap handler, this one also logs the derived failure flag.
                Log.i("thor-monitor-hz-log", String.format("%s=%s", "failed", failed));
                Log.i("thor-monitor-hz-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
            }
            Log.i("thor-monitor-hz-log", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
