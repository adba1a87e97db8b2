/*
 * Parses a JSON array into a typed list with fastjson; the TypeReference keeps the element type
 * that erasure would drop.
 */
package com.jalnelix.login.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * JSON helpers on fastjson.
 */
public class JsonUtils {

    public static <T> List<T> parseList(String json, TypeReference<List<T>> type) {
        return JSON.parseObject(json, type);
    }
}
