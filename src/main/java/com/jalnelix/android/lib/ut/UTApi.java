/*
 * Static pass-through methods, each forwarding to a singleton: the patch version comes from the
 * event dispatcher, the device ID lookup from the ID provider, the event priority from the config
 * manager, and the saved user from the session.
 */
package com.jalnelix.android.lib.ut;

import android.content.Context;

import com.jalnelix.android.lib.ut.bean.UserInfo;

public final class UTApi {

    public static String getPatchVersion() {
        return EventDispatcher.getInstance().getPatchVersion();
    }

    public static void getUDID(Context context, DeviceInfoCallback callback) {
        SuidProvider.getInstance().fetchDeviceInfo(context, callback);
    }

    /**
     * Gives the configured priority for the event id, or 0 when none is set.
     */
    public static int getEventPriority(int eventId) {
        return UtConfigManager.getInstance().getPriority(eventId);
    }

    public static UserInfo getUserInfo(Context context) {
        return UserSession.getInstance(context).loadUser();
    }

}
