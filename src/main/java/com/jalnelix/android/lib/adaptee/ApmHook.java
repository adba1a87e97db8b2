/*
 * Gets one monitoring report: the hook string and its string arguments.
 */
package com.jalnelix.android.lib.adaptee;

import java.util.Map;

/**
 * Receives monitoring reports.
 */
public interface ApmHook {

    void report(String hook, Map<String, String> arguments);
}
