/*
 * Implemented by ApmAdaptee.getSerializer on top of the configured JsonConverter.
 */
package com.jalnelix.android.lib.adaptee;

/**
 * Turns a call's result back into text.
 */
public interface ResultSerializer {

    String serialize(Object result);
}
