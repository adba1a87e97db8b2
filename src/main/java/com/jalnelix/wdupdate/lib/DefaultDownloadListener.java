/*
 * Mirrors a download in a system notification. The constructor posts it at 0% with a 100-step
 * progress bar, and each progress callback rewrites the bar and the percentage text under the same
 * id. The finish callback either removes the notification on failure, or shows the completion text
 * and then installs the package. One builder is kept and changed across calls, so every update
 * reuses the title, icon and auto-cancel settings set here.
 */
package com.jalnelix.wdupdate.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class DefaultDownloadListener implements DownloadListener {
    private NotificationManager notificationManager;
    private Context context;
    private int notificationId;
    private NotificationCompat.Builder builder;

    public DefaultDownloadListener(Context c) {
        context = c;
        // The notification id comes from the clock, so separate listeners are unlikely to
        // overwrite each other's notification.
        notificationId = Math.abs((int) System.currentTimeMillis());
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(c);
        builder.setContentTitle(getTitle())
                .setContentText("0%")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(c, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(c.getApplicationInfo().icon)
                .setProgress(100, 0, false);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int i) {
        builder.setProgress(100, i, false);
        builder.setContentText(String.valueOf(i) + "%");
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onFinish(final int i, final String s) {
        // 500 is the failure code the downloader sends; any other code is treated as success, with
        // s as the APK path.
        if (i == 500) {
            // 异常取消
            notificationManager.cancel(notificationId);
        } else {
            builder.setContentText("下载完成")
                    .setProgress(0, 0, false);
            notificationManager.notify(notificationId, builder.build());
            // Cancel and install are posted to the main thread because the downloader calls
            // onFinish from its worker thread.
            UpdateUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(notificationId);
                    UpdateUtil.installApk(context, s);
                }
            });
        }
    }

    private String getTitle() {
        return context.getResources().getString(R.string.LibUpdateToast_IsUpdating);
    }
}
