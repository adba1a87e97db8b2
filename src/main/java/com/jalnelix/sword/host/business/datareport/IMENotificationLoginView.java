/*
 * Supplies the fixed login prompt layout for the data report notification. The RemoteViews is
 * built once, the collapsed view is always that same object whatever the countdown flag, and the
 * expanded view is null.
 */
package com.jalnelix.sword.host.business.datareport;

import android.content.Context;
import android.widget.RemoteViews;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.notification.RemoteViewsProvider;

public class IMENotificationLoginView implements RemoteViewsProvider {
    private RemoteViews remoteViews;

    public IMENotificationLoginView(Context context) {
        this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_data_report_login);
    }

    @Override
    public RemoteViews createCollapsedViews(boolean isCountDown) {
        return remoteViews;
    }

    @Override
    public RemoteViews createExpandedViews(boolean isCountDown) {
        return null;
    }
}
