/*
 * Hides the JSON library behind toJson, fromJson by reflected Type, and extractPair, which takes a
 * result text and two key names.
 */
package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.lang.reflect.Type;

/**
 * The JSON library the SDKs use.
 */
public interface JsonConverter {

    <T> String toJson(T src);

    Pair<Object, Object> extractPair(String result, String firstKey, String secondKey);

    <T> T fromJson(Type type, String json);
}
