package com.jalnelix.sword.common.util.notification;

import android.widget.RemoteViews;

/**
 * 通知栏主题定制接口实现
 */
public interface RemoteViewsProvider {

    /**
     * collapsed view
     */
    public RemoteViews createCollapsedViews(final boolean isDarkTheme);

    /**
     * expand view
     */
    public RemoteViews createExpandedViews(final boolean isDarkTheme);
}
