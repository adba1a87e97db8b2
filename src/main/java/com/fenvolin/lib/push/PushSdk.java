/*
 * Process-wide entry point of the push layer. start registers each channel, marks the SDK
 * initialized, asks the app for tags through PushTagCallback, then reports tokens.
 * PushStatusManager calls reportTokens again whenever a channel's token changes, and reads the
 * config to pass clicks on. stop turns the channels off but keeps the config.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts the push channels, reports their tokens and hands their messages to the app's listener.
 */
public class PushSdk {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PushSdk instance;
    private static boolean testEnvironment;

    private Context context;
    private List<IPushChannel> channels = new ArrayList<>();
    private PushConfig config;
    private volatile boolean initialized;

    private PushSdk() {
    }

    /**
     * The one SDK of the process, working with the context of the latest caller.
     */
    public static PushSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (PushSdk.class) {
                if (instance == null) {
                    instance = new PushSdk();
                }
            }
        }
        // Only the application context is stored, so the singleton never holds an Activity; every
        // call overwrites it.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static boolean isTestEnvironment() {
        return testEnvironment;
    }

    public void start(List<IPushChannel> channels, PushConfig config) {
        this.channels = channels;
        this.config = config;
        for (IPushChannel channel : channels) {
            channel.register(context);
        }
        // Set before the tag request and the report, because reportTokens returns at once while
        // this is false.
        initialized = true;
        if (config.getPushTagCallback() != null) {
            config.getPushTagCallback().requestPushTag(new PushTagRequest(context, channels));
        }
        reportTokens();
    }

    public void stop() {
        // Only the enabled flags are cleared. Stored tokens stay in preferences and config stays
        // set, so clicks still reach the listener.
        initialized = false;
        for (IPushChannel channel : channels) {
            PushStatusManager.setChannelEnabled(context, channel.getPushType(), false);
        }
        channels = new ArrayList<>();
    }

    public boolean isInitialized() {
        return initialized;
    }

    PushConfig getConfig() {
        return config;
    }

    /**
     * Hands every started channel's known token to the app's token report.
     */
    void reportTokens() {
        // Nothing is reported before start, after stop, or without a token callback. Each report
        // gets a fresh TokenReportInfo and an empty map.
        if (!initialized || config.getTokenReportCallback() == null) {
            return;
        }
        List<PushFailure> tokens = new ArrayList<>();
        for (IPushChannel channel : channels) {
            String token = PushStatusManager.getToken(context, channel.getPushType());
            // Channels that never received a token, or got an empty one, are left out. If none
            // remain, the callback is not called at all.
            if (!TextUtils.isEmpty(token)) {
                tokens.add(new PushFailure(channel.getPushType(), token));
            }
        }
        if (!tokens.isEmpty()) {
            config.getTokenReportCallback().onReport(tokens, new TokenReportInfo(), new HashMap<String, String>());
        }
    }
}
