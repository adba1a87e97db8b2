/*
 * Supplies extra headers for calls; a null map is allowed and skipped by RpcInvoker.prepare.
 */
package com.jalnelix.vap.android.hook;

import java.util.Map;

/**
 * Registered per API (CallbackRegistry.addResponseHook); its headers go on that API's calls.
 */
public interface ResponseHook {

    Map<String, String> getHeaders();
}
