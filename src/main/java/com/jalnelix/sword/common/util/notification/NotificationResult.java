package com.jalnelix.sword.common.util.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * 通知展示类
 */
public class NotificationResult {

    private Context context;

    private android.support.v4.app.NotificationCompat.Builder builder;

    private RemoteViews collapsedViews;

    private RemoteViews expandedViews;

    public NotificationResult(final Context context, final NotificationCompat.Builder builder, final RemoteViews collapsedViews, final RemoteViews expandedViews) {
        this.context = context;
        this.builder = builder;
        this.collapsedViews = collapsedViews;
        this.expandedViews = expandedViews;
    }

    /**
     * @return Builder
     */
    public NotificationCompat.Builder getBuilder() {
         return builder;
    }

    /**
     * 设置通知栏点击
     */
    public NotificationResult setContentIntent(final PendingIntent pendingIntent) {
        ((android.support.v4.app.NotificationCompat.Builder) this.builder).setContentIntent(pendingIntent);
        // Returns this for chaining. The change lands on the same builder that getBuilder returns.
        return this;
    }

    /**
     * 设置收起通知栏的按钮点击intent
     */
    public NotificationResult setClickIntent(final int layoutId, final PendingIntent pendingIntent) {
        // Without a collapsed view the intent is dropped. The expanded view never receives it.
        if (collapsedViews != null) {
            collapsedViews.setOnClickPendingIntent(layoutId, pendingIntent);
        }
        return this;
    }

}
