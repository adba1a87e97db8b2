package com.jalnelix.sword.common.util.notification;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;

/**
 * 通知栏
 */
public class NotificationFactory {

    /**
     * Held weakly, so the factory does not keep the service alive. Use it while the service is
     * running.
     */
    private final WeakReference<Context> contextRef;

    private NotificationFactory(final Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * 根据颜色判断是否为深色主题
     */
    private boolean isDarkTheme() {
        // -1 means detection failed, and that case is treated as not dark.
        int textColor = NotificationTextColor.getTextColor(contextRef.get());
        return textColor != -1 ?
                !NotificationTextColor.isSimilarColor(Color.BLACK, textColor) : false;
    }

    /**
     * 生成构建类实例
     */
    public static NotificationFactory forService(final Service context) {
        return new NotificationFactory(context);
    }

    /**
     * 创建通知栏
     *
     * @param provider 自定义View提供
     */
    public NotificationSetup createNotification(final NotificationConfig config, final RemoteViewsProvider provider) {
        // isDarkTheme runs twice, but after the first successful detection the color comes from
        // the cache.
        return createNotification(config, provider.createCollapsedViews(isDarkTheme()),
                provider.createExpandedViews(isDarkTheme()));
    }

    /**
     * 创建通知栏
     *
     * @param collapsedViews 自定义收起视图
     * @param expandedViews  自定义下展开视图
     */
    public NotificationSetup createNotification(final NotificationConfig config, final RemoteViews collapsedViews,
                                                final RemoteViews expandedViews) {

        NotificationCompat.Builder builder = config.createBuilder(contextRef.get());
        builder.setCustomContentView(collapsedViews).setCustomBigContentView(expandedViews);
        return new NotificationSetup(contextRef.get(), builder, collapsedViews, expandedViews);
    }
}
