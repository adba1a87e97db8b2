/*
 * Holds CoreDNS settings in final fields, created only through the nested Builder, which starts
 * from defaults and copies its values in at build time.
 */
package com.qualator.httpdns.core;

import com.qualator.httpdns.env.HttpDnsEnvironment;

/**
 * Settings of CoreDNS: the environment (HttpDnsEnvironment), the JSON library (1 fastjson,
 * 2 gson, 3 jackson) and the APM output (-1 none, 1 default, 2 ut, 3 console).
 */
public class CoreConfig {

    private final boolean enabled;
    private final int env;
    private final int jsonType;
    private final int apmType;

    /**
     * The fields are copied once here and never change, so the getters need no locking.
     */
    private CoreConfig(Builder builder) {
        enabled = builder.enabled;
        env = builder.env;
        jsonType = builder.jsonType;
        apmType = builder.apmType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getEnv() {
        return env;
    }

    public int getJsonType() {
        return jsonType;
    }

    public int getApmType() {
        return apmType;
    }

    /**
     * Defaults are enabled, ONLINE, JSON type 1 and APM type -1; each setter returns the builder
     * so calls can be chained.
     */
    public static class Builder {
        private boolean enabled = true;
        private int env = HttpDnsEnvironment.ONLINE;
        private int jsonType = 1;
        private int apmType = -1;

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder env(int env) {
            this.env = env;
            return this;
        }

        public Builder jsonType(int jsonType) {
            this.jsonType = jsonType;
            return this;
        }

        public Builder apmType(int apmType) {
            this.apmType = apmType;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so later setter calls
         * leave configs that were already built unchanged.
         */
        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
