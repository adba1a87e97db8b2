/*
 * Supplies the application id used to set up the speech service.
 */
package com.jalnelix.android.lib.speech.iflytek;

public interface AppIdProvider {

    String getAppId();
}
