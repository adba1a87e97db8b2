/*
 * Supplies the fixed small and large icons for the data report notification, and marks it as
 * ongoing.
 */
package com.jalnelix.sword.host.business.datareport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.notification.NotificationConfig;

public class DataReportNotificationConfig extends NotificationConfig {

    /**
     * The service uses this id for its foreground notification and as the request code of every
     * PendingIntent it creates.
     */
    public static int notificationId = 666;

    @Override
    public int getSmallIcon() {
        return R.drawable.ime_logo_small;
    }

    @Override
    public Bitmap getLargeIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ime_logo);
    }

    @Override
    public boolean isOngoing() {
        return true;
    }
}
