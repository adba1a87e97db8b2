/*
 * Holds back patch telemetry until two readiness signals have arrived, and forwards trace events
 * to WDUT. Explicit broadcasts to this receiver set MonitorState flags for the monitor and UT
 * actions, or carry a TraceBuilderAdapter that is committed as its own event. After any action is
 * handled, and once both flags are true, it tags WDUT with the patch version and commits a summary
 * load event. Every later broadcast therefore repeats that summary.
 */
package com.qualator.tinker.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UTEvent;
import com.jalnelix.tinker.TinkerManager;
import com.jalnelix.tinker.TinkerPatchStore;
import com.jalnelix.tinker.log.TinkerLog;

import java.util.HashMap;

public class MonitorBroadcastReceiver extends BroadcastReceiver {

    public static void sendUtReadyBroadcast(Context ctx) {
        // The intent names this receiver's class, so it is delivered only here.
        // UTAdapterBroadcastReceiver calls this once WDUT reports that it has started.
        Intent intent = new Intent(ctx, MonitorBroadcastReceiver.class);
        intent.setAction("com.qualator.patch.broadcast.action.ut");
        ctx.sendBroadcast(intent);
    }

    public static void sendUpdateBroadcast(Context ctx, TraceBuilderAdapter adapter) {

        Intent intent = new Intent(ctx, MonitorBroadcastReceiver.class);
        intent.setAction("com.qualator.patch.broadcast.action.update");
        // The adapter travels as a Parcelable, so its writeToParcel and its Parcel constructor
        // must stay in step.
        intent.putExtra("com.qualator.patch.broadcast.extra.update", adapter);
        ctx.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TinkerLog.info("Tinker.MonitorBroadcastReceiver", "isUtReady:" + MonitorState.utReady);
        TinkerLog.info("Tinker.MonitorBroadcastReceiver", "isMonitorReady:" + MonitorState.monitorReady);

        if (intent != null) {
            String action = intent.getAction();
            TinkerLog.info("Tinker.MonitorBroadcastReceiver", "action:" + action);

            // The readiness flags live in MonitorState rather than in this instance, so they
            // persist between broadcasts.
            if ("com.qualator.patch.broadcast.action.monitor".equals(action)) {
                MonitorState.monitorReady = true;
                TinkerLog.info("Tinker.MonitorBroadcastReceiver", "tinker monitor ready");
            } else if ("com.qualator.patch.broadcast.action.ut".equals(action)) {
                MonitorState.utReady = true;
                TinkerLog.info("Tinker.MonitorBroadcastReceiver", "ut ready");
            } else if ("com.qualator.patch.broadcast.action.update".equals(action)) {
                TraceBuilderAdapter adapter = intent.getParcelableExtra("com.qualator.patch.broadcast.extra.update");
                TinkerLog.info("Tinker.MonitorBroadcastReceiver", "adapter:" + adapter);
                // A missing extra gives null, and the trace is skipped.
                if (adapter != null) {
                    commitTrace(adapter);
                }
            }


            // Logs are only sent once both the monitor and UT are ready
            if (MonitorState.monitorReady && MonitorState.utReady && context != null) {
                TinkerLog.info("Tinker.MonitorBroadcastReceiver", "you can send log to server now");
                try {
                    // The version tag is ".p" plus the stored patch version; for example, version
                    // 3 gives ".p3". A failure here is logged and does not stop the event below.
                    WDUT.addPatchVersion(String.format(".p%s", TinkerPatchStore.getPatchVersion(context)));
                } catch (Throwable e) {
                    TinkerLog.error("Tinker.MonitorBroadcastReceiver", e);
                    e.printStackTrace();
                }
                try {
                    // Merge order matters: patch info overwrites isErrorHappened on a key clash,
                    // and extra args overwrite both.
                    HashMap<String, String> args = new HashMap<>();
                    args.put("isErrorHappened", String.valueOf(TinkerManager.isErrorHappened()));
                    args.putAll(TinkerManager.getPatchInfo(context));

                    HashMap<String, String> extraArgs = TinkerManager.getExtraArgs();
                    if (extraArgs != null && extraArgs.size() != 0) {
                        args.putAll(extraArgs);
                    }

                    // Load success sets both arg2 and the failed flag, so a failed load is
                    // reported as a failed event.
                    boolean isSuccess = TinkerManager.isLoadSuccess();
                    UTEvent.Builder event = new UTEvent.Builder();
                    event.setPage("superTinker")
                            .setEventId(1011)
                            .setArg1(String.valueOf(TinkerPatchStore.getPatchVersion(context)))
                            .setArg2(String.valueOf(isSuccess))
                            .setArg3(TinkerManager.getLoadDetail())
                            .setArgs(args)
                            .setFailed(!isSuccess);

                    WDUT.commitEvent(event);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

    }

    /**
     * Copies the adapter's fields one for one into a WDUT event. Any error is printed and
     * swallowed, so onReceive never throws from here.
     */
    private void commitTrace(TraceBuilderAdapter adapter) {
        try {
            UTEvent.Builder event = new UTEvent.Builder();
            event.setPage(adapter.getPage())
                    .setEventId(adapter.getEventId())
                    .setArg1(adapter.getArg1())
                    .setArg2(adapter.getArg2())
                    .setArg3(adapter.getArg3())
                    .setArgs(adapter.getArgs())
                    .setFailed(adapter.isFailed());

            WDUT.commitEvent(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
