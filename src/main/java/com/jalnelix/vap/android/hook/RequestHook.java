package com.jalnelix.vap.android.hook;

/**
 * A hook kept per API in CallbackRegistry.
 */
public interface RequestHook {
}
