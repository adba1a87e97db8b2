/*
 * Groups string key-value pairs under one group name and builds the data map as pairs are added.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class TrackRequest implements Serializable {
    public String group;
    /**
     * 会转 json，只要用 String 类型
     */
    public Map<String, String> data;

    public void put(String key, String value) {
        // A null map means nothing has been put yet, so it is created here on first use.
        if (null == data) {
            data = new HashMap<>();
        }
        data.put(key, value);
    }
}
