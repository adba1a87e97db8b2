/*
 * Converts stored text to the requested type with fastjson; null values, null types and String
 * targets pass through unchanged.
 */
package com.qualator.configcenter.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

/**
 * Turns a stored config value into the type asked for; a String stays as stored.
 */
public class JsonConverter {

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String value, Type type) {
        if (value == null || type == null || type == String.class) {
            return (T) value;
        }
        // E.g. "[1,2]" with a List<Integer> type gives a two-element list; malformed text makes
        // fastjson throw.
        return JSON.parseObject(value, type);
    }
}
