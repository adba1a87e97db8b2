/*
 * Holds one RemoteViews for the data report layout and changes it in place. updateItems writes
 * three titles and values plus the last refresh time, and setRightTip replaces that tip text.
 * createCollapsedViews returns the same object, with the title colours picked by the countdown
 * flag. Because this one instance is changed and handed out, each change appears on the next
 * notification posted.
 */
package com.jalnelix.sword.host.business.datareport;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.notification.RemoteViewsProvider;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IMEDataReportNotificationView implements RemoteViewsProvider {

    private RemoteViews remoteViews;
    private Context context;

    public IMEDataReportNotificationView(Context context) {
        // Keeps the application context, since this view lives as long as the service.
        this.context = context.getApplicationContext();
        this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_data_report_notification);
    }

    @Override
    public RemoteViews createCollapsedViews(boolean isCountDown) {
        // Countdown refreshes use white titles; other refreshes use the black colour resource.
        if (isCountDown) {
            remoteViews.setTextColor(R.id.ime_data_report_notification_item_title1, Color.WHITE);
            remoteViews.setTextColor(R.id.ime_data_report_notification_item_title2, Color.WHITE);
            remoteViews.setTextColor(R.id.ime_data_report_notification_item_title3, Color.WHITE);
        } else {
            remoteViews.setTextColor(R.id.ime_data_report_notification_item_title1, context.getResources().getColor(R.color.ime_base_black1));
            remoteViews.setTextColor(R.id.ime_data_report_notification_item_title2, context.getResources().getColor(R.color.ime_base_black1));
            remoteViews.setTextColor(R.id.ime_data_report_notification_item_title3, context.getResources().getColor(R.color.ime_base_black1));
        }
        return remoteViews;
    }

    @Override
    public RemoteViews createExpandedViews(boolean isCountDown) {
        // No expanded layout is provided.
        return null;
    }


    /**
     * Reads indices 0 to 2, so the list must hold at least three items; the service always passes
     * exactly three.
     */
    public void updateItems(List<HomeIndexResponse.HomeDataReportItem> list) {
        remoteViews.setTextViewText(R.id.ime_data_report_notification_item_title1, list.get(0).name);
        remoteViews.setTextViewText(R.id.ime_data_report_notification_item_content1, itemContent(list.get(0)));
        remoteViews.setTextViewText(R.id.ime_data_report_notification_item_title2, list.get(1).name);
        remoteViews.setTextViewText(R.id.ime_data_report_notification_item_content2, itemContent(list.get(1)));
        remoteViews.setTextViewText(R.id.ime_data_report_notification_item_title3, list.get(2).name);
        remoteViews.setTextViewText(R.id.ime_data_report_notification_item_content3, itemContent(list.get(2)));

        // Formats the time in 24-hour style in the default time zone, for example "14:05".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String refreshTime = formatter.format(curDate);
        remoteViews.setTextViewText(R.id.ime_data_report_notification_right_tip, "最后刷新时间 " + refreshTime);
    }

    /**
     * Type 0 values are shown as they are. For other types the value is parsed as an int: "150"
     * shows as "99+", and "42" stays "42". A value parsed to the default 0 is shown unchanged.
     */
    private String itemContent(HomeIndexResponse.HomeDataReportItem item) {
        if (item.type == 0) {
            return item.value;
        } else {
            int num = AndroidUtils.parseIntOrDefault(item.value, 0);
            return num > 99 ? "99+" : item.value;
        }
    }

    public void setRightTip(String tip) {
        remoteViews.setTextViewText(R.id.ime_data_report_notification_right_tip, tip);
    }
}
