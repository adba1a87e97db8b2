package com.jalnelix.sword.common.util.notification;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * 通知栏挂载类
 */
public class NotificationSetup {

    private Context context;

    private android.support.v4.app.NotificationCompat.Builder builder;

    private RemoteViews collapsedViews;

    private RemoteViews expandedViews;

    public NotificationSetup(final Context context,
                             final android.support.v4.app.NotificationCompat.Builder builder,
                             final RemoteViews collapsedViews,
                             final RemoteViews expandedViews) {
        this.context = context;
        this.builder = builder;
        this.collapsedViews = collapsedViews;
        this.expandedViews = expandedViews;
    }

    /**
     * 通知展示
     */
    public NotificationResult buildNotification() {
        // Notification.DEFAULT_ALL turns on default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        return new NotificationResult(context, builder, collapsedViews, expandedViews);
    }

    /**
     * 通知展示
     */
    public NotificationResult buildNotification(final boolean soundpriority) {
        // Without the flag, defaults are left as configured. Both methods change the shared
        // builder in place.
        if (soundpriority) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        return new NotificationResult(context, builder, collapsedViews, expandedViews);
    }
}
