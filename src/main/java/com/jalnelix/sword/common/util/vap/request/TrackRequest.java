/*
 * Collects tracking key-value pairs under a group name.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class TrackRequest implements Serializable {
    public String group; //统计的分组
    public Map<String, String> data; //具体的数据信息

    /**
     * Creates the HashMap on first use, so put works on a fresh instance, and a repeated key
     * replaces its earlier value.
     */
    public void put(String key, String value) {
        if (data == null) {
            data = new HashMap<>();
        }

        data.put(key, value);
    }
}
