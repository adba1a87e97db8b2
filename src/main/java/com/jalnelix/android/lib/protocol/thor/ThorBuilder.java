/*
 * Collects the parts of one gateway call through chained setters. execute then builds the context,
 * prepares and runs the call synchronously, and decodes the result in place on success. The
 * builder keeps only plain fields, so it can be run again, and each run makes a new call.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.vap.android.RpcInvoker;
import com.jalnelix.vap.android.VapRuntime;
import com.qualator.network.vap.core.VapCore;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes one gateway call on the calling thread and returns its answer, the result decoded into
 * the given type when the status is 0.
 */
public class ThorBuilder {

    private boolean encrypt;
    private boolean auth;
    private Object request;
    private String scope;
    private String name;
    private String version;
    private Type type = Object.class;

    public static ThorBuilder newThorBuilder() {
        return new ThorBuilder();
    }

    public ThorBuilder setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    /**
     * True sends the common (device and sign-in) parameters as the context.
     */
    public ThorBuilder setAuth(boolean auth) {
        this.auth = auth;
        return this;
    }

    public ThorBuilder setRequest(Object request) {
        this.request = request;
        return this;
    }

    public ThorBuilder setScope(String scope) {
        this.scope = scope;
        return this;
    }

    public ThorBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ThorBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public ThorBuilder setType(Type type) {
        this.type = type;
        return this;
    }

    public ThorResult execute() {
        // Without auth the context is a fresh empty map; with it, whatever intercept(null) returns
        // from the common parameters is sent.
        Map<String, Object> context = auth ? VapCore.getInstance().getConfig().getCommonParams().intercept(null)
                : new HashMap<String, Object>();
        ThorResult result = VapRuntime.execute(VapRuntime.getCallFactory().newCall(
                RpcInvoker.prepare(scope, name, version, request, context, encrypt)));
        // A null status or any non-zero code leaves the result undecoded, in whatever form it
        // arrived; callers must check the status before casting the result.
        if (result.getStatus() != null && result.getStatus().code == 0) {
            result.setResult(VapRuntime.convert(result.getResult(), type));
        }
        return result;
    }
}
