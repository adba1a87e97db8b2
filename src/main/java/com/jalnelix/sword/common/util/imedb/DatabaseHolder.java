/*
 * Keeps the single store in use as static state, so every caller shares whatever setInstance last
 * stored.
 */
package com.jalnelix.sword.common.util.imedb;

/**
 * Holds the database implementation in use.
 */

public class DatabaseHolder {
    private static BaseImeDatabase instance;

    public static void setInstance(BaseImeDatabase database) {
        instance = database;
    }

    public static BaseImeDatabase getInstance() {
        return instance;
    }

    /**
     * Casts only when getManagerClass returns exactly the requested class; a superclass or
     * subclass argument throws IllegalStateException. Calling this before setInstance throws
     * NullPointerException.
     */
    public static <T extends BaseImeDatabase> T getInstanceOf(Class<T> clazz) {
        if (instance.getManagerClass() != clazz) {
            throw new IllegalStateException("clazz is not current db manager implement");
        }
        return (T) instance;
    }
}
