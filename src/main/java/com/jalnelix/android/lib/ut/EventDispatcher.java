/*
 * Turns UtEvent objects into stored or immediately sent records. dispatchEvent samples first,
 * using a separate rate for events whose params carry x-origin=WindTrack. It then has
 * ErrorReporter build a ParamRecord tagged with PageTracker's current session id and passes it to
 * EventCacheManager.collect. sendEventNow skips sampling and passes the record's param string
 * straight to EventCacheManager.send.
 */
package com.jalnelix.android.lib.ut;

import android.content.Context;

import com.jalnelix.android.lib.ut.bean.ParamRecord;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.android.lib.ut.store.Callback;
import com.jalnelix.android.lib.ut.util.ErrorReporter;

import java.util.Map;
import java.util.Random;

/**
 * UT事件分配器，负责UT插件事件数据处理与分发到下层Store层
 */
final class EventDispatcher {

    /**
     * Singleton created lazily by getInstance with double-checked locking.
     */
    private static volatile EventDispatcher instance = null;

    /**
     * Holds whatever setPatchVersion stored; nothing in this class reads it.
     */
    private String patchVersion;

    static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null)
                    instance = new EventDispatcher();
            }
        }
        return instance;
    }

    private EventDispatcher() {

    }

    void dispatchEvent(final Context context, UtEvent event) {
        if (event == null) {
            return;
        }
        int rate;
        // WindTrack events use the self sample rate; all others look up their event id, with
        // reportNow selecting the failed-rate column.
        if (isWindTrackEvent(event)) {
            rate = UtConfigManager.getInstance().getSelfSampleRate();
        } else {
            rate = UtConfigManager.getInstance().getSampleRate(event.eventId, event.reportNow);
        }
        // A rate of 100 or more keeps every event without drawing a number.
        if (rate < 100) {
            // The draw is 1..100, so rate 30 keeps draws 1..30 and drops 31..100, about 30% of
            // events; rate 0 drops every event.
            int num = new Random().nextInt(100) + 1;//[1,100]
            if (num > rate) {//未被采样
                return;
            }
        }
        // ErrorReporter delivers the built record through this callback; a null record is dropped.
        Callback<ParamRecord> listener = new Callback<ParamRecord>() {
            @Override
            public void onResult(ParamRecord record) {
                if (record == null) {
                    return;
                }
                EventCacheManager.getInstance(context).collect(record);
            }
        };
        // The session id is read when the event is dispatched, so it belongs to the session that
        // is current at that moment.
        final String sessionId = PageTracker.getInstance().getCurrentSessionId();
        ErrorReporter.reportCustom(context, sessionId, event.eventId, event.category, event.page, event.action, event.label,
                event.params, event.value, listener);
    }

    void sendEventNow(final Context context, UtEvent event) {
        if (event == null) {
            return;
        }
        Callback<ParamRecord> listener = new Callback<ParamRecord>() {
            @Override
            public void onResult(ParamRecord record) {
                if (record == null) {
                    return;
                }
                // The record skips the collect path and its param string goes to send right away.
                EventCacheManager.getInstance(context).send(record.toParamString());
            }
        };
        final String sessionId = PageTracker.getInstance().getCurrentSessionId();
        ErrorReporter.reportCustom(context, sessionId, event.eventId, event.category, event.page, event.action, event.label, event.params,
                event.value, listener);
    }

    /**
     * Only an x-origin param exactly equal to "WindTrack" counts; null or empty params mean an
     * ordinary event.
     */
    private boolean isWindTrackEvent(UtEvent event) {
        boolean isWindTrack = false;
        if (event != null) {
            Map<String, String> params = event.params;
            if (params != null && !params.isEmpty()) {
                isWindTrack = "WindTrack".equals(params.get("x-origin"));
            }
        }
        return isWindTrack;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }

}
