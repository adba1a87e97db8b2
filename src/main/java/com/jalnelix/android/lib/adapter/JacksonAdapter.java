/*
 * Implements JsonConverter on one ObjectMapper shared by all instances. Each method returns null
 * for null input. Jackson's checked failures are printed and swallowed, and the method also
 * returns null.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalnelix.android.lib.adaptee.JsonConverter;

import java.io.IOException;
import java.lang.reflect.Type;

@SuppressWarnings({"WeakerAccess", "Unused", "SameParameterValue"})
public final class JacksonAdapter implements JsonConverter {

    // Because the mapper is static, the setting each constructor applies affects every instance
    // and every call.
    private static final ObjectMapper mapper = new ObjectMapper();

    public JacksonAdapter() {
        // 在反序列化时忽略在 json 中存在但 Java 对象不存在的属性
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public <T> String toJson(T src) {
        String json = null;
        if (src != null) {
            try {
                json = mapper.writeValueAsString(src);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    // Values are Jackson JsonNode objects, and a missing key yields null in its slot. Text that
    // cannot be read gives a null pair.
    @Override
    public Pair<Object, Object> extractPair(String result, String firstKey, String secondKey) {
        Pair<Object, Object> pair = null;
        if (result != null) {
            try {
                JsonNode jsonNode = mapper.readTree(result);
                pair = Pair.create(jsonNode.get(firstKey), jsonNode.get(secondKey));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pair;
    }

    // TypeReference normally takes its type from the subclass's generic argument. Overriding
    // getType lets readValue use any Type passed in at runtime, and the Void argument only
    // satisfies the declaration.
    static final class JacksonTypeHolder extends TypeReference<Void> {
        Type type;

        JacksonTypeHolder(Type type) {
            this.type = type;
        }

        @Override
        public Type getType() {
            return type;
        }
    }

    // The result is cast to T without a check, so a mismatched target type surfaces as a
    // ClassCastException where the caller uses the value.
    @Override
    @SuppressWarnings("unchecked")
    public <T> T fromJson(Type type, String json) {
        T t = null;
        if (json != null) {
            try {
                t = (T) mapper.readValue(json, new JacksonTypeHolder(type));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

}
