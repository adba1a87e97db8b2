/*
 * Reads the type argument from the generic superclass of its anonymous subclass at construction.
 */
package com.jalnelix.android.lib.adaptee;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: {@code new TypeToken<List<Foo>>() {}.getType()}.
 */
public abstract class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        // A raw subclass has no ParameterizedType superclass, so this cast throws.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
