/*
 * Fills in each FeedbackItem's display time from its createTime before the list shows it.
 */
package com.jalnelix.android.feedback.util;

import com.jalnelix.android.feedback.vap.model.FeedbackItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gets messages from the server ready for the list.
 */
public class FeedbackHelper {

    public static void prepareItems(List<FeedbackItem> items) {
        if (items == null) {
            return;
        }
        for (FeedbackItem item : items) {
            prepareItem(item);
        }
    }

    public static void prepareItem(FeedbackItem item) {
        // A createTime of 0 or below leaves timeText as it was, and the adapter hides the time
        // while it is null. The format uses the device's default time zone.
        if (item.createTime > 0) {
            item.timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(item.createTime));
        }
    }
}
