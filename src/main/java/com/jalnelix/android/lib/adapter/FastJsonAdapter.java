/*
 * Implements JsonConverter with fastjson's static JSON methods. Each method returns null for null
 * input without calling the library.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.adaptee.JsonConverter;

import java.lang.reflect.Type;

@SuppressWarnings({"Unused", "WeakerAccess", "SameParameterValue"})
public final class FastJsonAdapter implements JsonConverter {

    @Override
    public <T> String toJson(T src) {
        String json = null;
        if (src != null) {
            json = JSON.toJSONString(src);
        }
        return json;
    }

    @Override
    public Pair<Object, Object> extractPair(String result, String firstKey, String secondKey) {
        Pair<Object, Object> pair = null;
        if (result != null) {
            // Parses the text as a JSON object and pairs the values stored under the two keys. A
            // missing key yields null in its slot, and malformed text throws from fastjson, since
            // nothing here catches it.
            JSONObject datas = JSON.parseObject(result);
            pair = Pair.create(datas.get(firstKey), datas.get(secondKey));
        }
        return pair;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T fromJson(Type type, String json) {
        T t = null;
        if (json != null) {
            t = JSON.parseObject(json, type);
        }
        return t;
    }
}
