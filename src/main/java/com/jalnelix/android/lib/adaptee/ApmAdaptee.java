/*
 * Holds the implementations an SDK is configured with. Each one stays null until its setter is
 * called, and callers must handle that. Only log and getSerializer use them here; the others are
 * handed out through getters.
 */
package com.jalnelix.android.lib.adaptee;

/**
 * The pluggable parts an SDK runs with: logger, channel reader, JSON library, monitor, session
 * and DNS resolver.
 */
public class ApmAdaptee {

    private boolean debug;
    private Logger logger;
    private ChannelSource channelReader;
    private JsonConverter jsonAdapter;
    private ApmHook apmHook;
    private LoginProvider loginProvider;
    private DnsResolver dnsResolver;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Messages are dropped unless debug is on and a logger is set. All of them go out under the
     * tag "ApmAdaptee".
     */
    public void log(String msg) {
        if (debug && logger != null) {
            logger.log("ApmAdaptee", msg);
        }
    }

    public void setChannelReader(ChannelSource channelReader) {
        this.channelReader = channelReader;
    }

    public void setJsonAdapter(JsonConverter jsonAdapter) {
        this.jsonAdapter = jsonAdapter;
    }

    public void setMonitor(ApmHook apmHook) {
        this.apmHook = apmHook;
    }

    public ApmHook getApmHook() {
        return apmHook;
    }

    public void setSession(LoginProvider loginProvider) {
        this.loginProvider = loginProvider;
    }

    public LoginProvider getLoginAdaptee() {
        return loginProvider;
    }

    public void setDnsResolver(DnsResolver dnsResolver) {
        this.dnsResolver = dnsResolver;
    }

    public DnsResolver getDnsResolver() {
        return dnsResolver;
    }

    /**
     * Serializes results with the JSON library set; null when none is set.
     */
    public ResultSerializer getSerializer() {
        if (jsonAdapter == null) {
            return null;
        }
        // The wrapper reads jsonAdapter at each call, so a later setJsonAdapter also changes
        // serializers handed out earlier.
        return new ResultSerializer() {
            @Override
            public String serialize(Object result) {
                return jsonAdapter.toJson(result);
            }
        };
    }
}
