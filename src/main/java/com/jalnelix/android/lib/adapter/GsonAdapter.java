/*
 * Implements JsonConverter on a default Gson instance, and null input gives null output. The
 * static block turns a missing Gson library into an error that names the dependency to add.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.jalnelix.android.lib.adaptee.JsonConverter;

import java.lang.reflect.Type;

@SuppressWarnings({"Unused", "WeakerAccess", "SameParameterValue"})
public final class GsonAdapter implements JsonConverter {

    // Built once per adapter with default settings, and used by all three conversion methods.
    private Gson gson;
    private Gson prettyGson;

    public GsonAdapter() {
        gson = new GsonBuilder().create();
        prettyGson = new GsonBuilder().setPrettyPrinting().create();
    }

    @Override
    public <T> String toJson(T src) {
        String json = null;
        if (src != null) {
            json = gson.toJson(src);
        }
        return json;
    }

    // Values come back as Gson JsonElement objects, not Java primitives. A missing key gives null,
    // and malformed text throws from Gson, since nothing here catches it.
    @Override
    public Pair<Object, Object> extractPair(String result, String firstKey, String secondKey) {
        Pair<Object, Object> pair = null;
        if (result != null) {
            JsonObject datas = gson.fromJson(result, JsonObject.class);
            pair = Pair.create(datas.get(firstKey), datas.get(secondKey));
        }
        return pair;
    }

    @Override
    public <T> T fromJson(Type type, String json) {
        T t = null;
        if (json != null) {
            t = gson.fromJson(json, type);
        }
        return t;
    }

    static {
        // Referencing Gson.class while this class initializes makes a missing library fail right
        // here. The error is rethrown with a message telling the build to include Gson.
        try {
            Class<Gson> gsonClazz = Gson.class;
        } catch (NoClassDefFoundError e) {
            throw new NoClassDefFoundError("please compile('com.google.code.gson:gson:${latest_version}')");
        }
    }

}
