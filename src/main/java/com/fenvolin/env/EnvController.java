/*
 * Singleton that reports the selected environment, OnLine, Pre or Daily, by reading a stored
 * preference string each time it is asked. initialize should be called with any Context before use
 * so preferences are read through the application context; until then a default preference lookup
 * is used instead.
 */
package com.fenvolin.env;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.prefs.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class EnvController {

    private static Context appContext;

    public enum Env {
        OnLine,
        Pre,
        Daily
    }

    public static final String[] ENV_NAMES = new String[]{"OnLine", "Pre", "Daily"};

    private List<Object> observers = new ArrayList<>();

    private EnvController() {

    }

    private static class InstanceHolder {
        private static EnvController INSTANCE = new EnvController();
    }

    public static EnvController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Keeps the application context so a short-lived Activity is not held in a static field; falls
     * back to the passed context when getApplicationContext returns null.
     */
    public static EnvController initialize(Context context) {
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        return InstanceHolder.INSTANCE;
    }

    public Env getCurrentEnv() {
        String envStr = null;
        if (appContext != null) {
            envStr = PreferenceUtil.getString(appContext, "current_en", "OnLine");
        } else {
            envStr = PreferenceUtil.getDefaultString("current_en", "OnLine");
        }
        return parseEnv(envStr);
    }

    /**
     * Names are matched case-sensitively; null or unknown values, e.g. "daily", fall back to
     * OnLine.
     */
    private Env parseEnv(String envStr) {
        if (TextUtils.equals(Env.OnLine.name(), envStr)) {
            return Env.OnLine;
        } else if (TextUtils.equals(Env.Pre.name(), envStr)) {
            return Env.Pre;
        } else if (TextUtils.equals(Env.Daily.name(), envStr)) {
            return Env.Daily;
        }
        return Env.OnLine;
    }
}
