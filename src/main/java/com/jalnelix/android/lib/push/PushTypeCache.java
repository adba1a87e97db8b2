/*
 * Keeps the last reported per-channel token list in a static field so a login can resend it. It is
 * null until the first set.
 */
package com.jalnelix.android.lib.push;

import com.jalnelix.android.lib.push.vap.api.model.PushTokenRequest;

import java.util.List;

public class PushTypeCache {
    private static List<PushTokenRequest.PushType> pushTypes;

    public static void setPushTypes(List<PushTokenRequest.PushType> pushTypes) {
        PushTypeCache.pushTypes = pushTypes;
    }

    public static List<PushTokenRequest.PushType> getPushTypes() {
        return pushTypes;
    }
}
