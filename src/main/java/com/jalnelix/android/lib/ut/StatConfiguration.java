/*
 * Settings handed to WDUT.init and saved by UtConfigStore. The application, app key and crash flag
 * are final, but enable and debug stay writable, and WDUT.close sets enable to false before saving
 * the configuration again. The Builder starts with crash tracing and enable on and debug off, and
 * build copies its current values.
 */
package com.jalnelix.android.lib.ut;

import android.app.Application;

public final class StatConfiguration {

    public final Application application;
    public final String appKey;
    public final boolean traceCrash;
    public boolean enable;
    public boolean debug;

    private StatConfiguration(Builder builder) {
        this.application = builder.application;
        this.appKey = builder.appKey;
        this.traceCrash = builder.traceCrash;
        this.enable = builder.enable;
        this.debug = builder.debug;
    }

    /**
     * 构造器
     */
    public static class Builder {

        private Application application;
        private String appKey;
        private boolean traceCrash = true;
        private boolean enable = true;
        private boolean debug = false;

        public Builder(Application application) {
            this.application = application;
        }

        /**
         * This flag only takes effect in a debuggable app, because WDUT checks both conditions
         * before using it.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 设置应用key
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 设置 是否处理 crash，默认为true
         */
        public Builder setTraceCrash(boolean traceCrash) {
            this.traceCrash = traceCrash;
            return this;
        }

        /**
         * 设置UT初始化为开启或者关闭，默认为开启
         */
        public Builder setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public StatConfiguration build() {
            return new StatConfiguration(this);
        }

    }

}
