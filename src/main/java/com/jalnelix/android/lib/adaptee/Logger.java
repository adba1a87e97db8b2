/*
 * Receives the SDKs' debug messages with a tag; ApmAdaptee sends its own messages here.
 */
package com.jalnelix.android.lib.adaptee;

/**
 * Where the SDKs' debug log goes.
 */
public interface Logger {

    void log(String tag, String msg);
}
