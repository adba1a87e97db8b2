package com.jalnelix.android.lib.ut;

import android.content.Context;

import com.jalnelix.android.lib.ut.bean.UserInfo;

public final class UTApi {

    /**
     * Returns the value set by WDUT.addPatchVersion.
     */
    public static String getPatchVersion() {
        return EventDispatcher.getInstance().getPatchVersion();
    }

    public static void getUDID(Context context, DeviceInfoCallback callback) {
        SuidProvider.getInstance().fetchDeviceInfo(context, callback);
    }

    /**
     * Gives the configured priority value, not a count of events; defaultValue is used when none
     * is set.
     */
    public static int getMaxEvents(int defaultValue) {
        return UtConfigManager.getInstance().getPriority(defaultValue);
    }

    public static UserInfo getUserInfo(Context context) {
        return UserSession.getInstance(context).loadUser();
    }

}
