/*
 * Receives the outcome of an update check as a status code plus the response.
 */
package com.jalnelix.wdupdate.lib;

public interface UpdateCallback {
    void onCheckResult(final int status, final UpdateResponse data);
}
