/*
 * One tracked event whose identity, for equality and hashing, is its key alone.
 */
package com.jalnelix.android.lib.ut.bean;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.util.HashUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件记录。
 */
public class EventRecord implements Cloneable {

    public int type;//事件ID
    public String key;//每次事件的唯一标志
    public long timestamp;//发生事件的时间戳
    public Map<String, String> params;//额外的参数列表
    public String remark = "";//备注

    @Override
    public Object clone() throws CloneNotSupportedException {
        EventRecord newEvent = (EventRecord) super.clone();
        // The params map is copied so that changes to the clone's map do not reach the original;
        // the String entries themselves are shared.
        newEvent.params = params != null ? new HashMap<>(params) : null;
        newEvent.remark = remark;
        newEvent.timestamp = timestamp;
        newEvent.type = type;
        newEvent.key = key;
        return newEvent;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EventRecord)) {
            return false;
        }
        EventRecord another = (EventRecord) obj;
        // Two records with the same key are equal whatever their type, timestamp or params, and
        // TextUtils.equals treats two null keys as equal.
        return TextUtils.equals(key, another.key);
    }

    @Override
    public int hashCode() {
        return HashUtil.hashOf(key);
    }

}
