/*
 * Copies every field of a MonitorBean onto a UTEventBean builder one-to-one and commits it through
 * WDUT. The full model is logged only when the VapContext config is in debug mode. A completion
 * line is logged every time. Any exception, including one from the config lookup, is caught and
 * printed.
 */
package com.qualator.network.vap.ut;

import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UTEventBean;
import com.jalnelix.vap.android.monitor.MonitorBean;
import com.jalnelix.vap.android.monitor.MonitorListener;
import com.qualator.network.vap.core.VapContext;

public class UTMonitor implements MonitorListener {
    @Override
    public void onMonitor(MonitorBean model) {
        try {
            UTEventBean.Builder utBuilder = new UTEventBean.Builder();
            utBuilder
                    .setEventId(model.getEventId())
                    .setPage(model.getPage())
                    .setArg1(model.getArg1())
                    .setArg2(model.getArg2())
                    .setArg3(model.getArg3())
                    .setSuccess(model.isSuccess())
                    .setArgs(model.getArgs());
            WDUT.commitEvent(utBuilder);
            if (VapContext.getInstance().getConfig().isDebug()) {
                Log.e("UTMonitor", "[model]:" + model);
            }
            Log.e("UTMonitor", "WDUT.commitEvent(builder) finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fixed version string that does not depend on any configuration.
     */
    @Override
    public String getVersion() {
        return "0.6.0";
    }
}
