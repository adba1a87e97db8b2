/*
 * Lets a request object carry extra context entries; the map is created on the first put.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of request bodies; entries put here go to the envelope's context, not to the request.
 */
public class BaseRequest {

    /**
     * getContext is marked not to serialize, so these entries stay out of the request's own JSON;
     * RpcInvoker.prepare copies them into the envelope context.
     */
    private transient Map<String, Object> context;

    public void put(String key, Object value) {
        if (context == null) {
            context = new HashMap<>();
        }
        context.put(key, value);
    }

    @JSONField(serialize = false)
    public Map<String, Object> getContext() {
        return context;
    }
}
