package com.jalnelix.vap.android;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * Base of request bodies; its context entries go to the envelope's context, not to the request.
 */
public class BaseRequest {

    private transient Map<String, Object> context;

    @JSONField(serialize = false)
    public Map<String, Object> getContext() {
        return context;
    }
}
