/*
 * Keeps a foreground notification showing the last three statistics from the home index request,
 * and refreshes it every ten minutes while the screen is on. Each start command carries a
 * notification_flag extra. Flag 0 refreshes and reports the result to a bound client; 2 shows a
 * refreshing tip and then refreshes silently; 3 removes the notification, clears the stored
 * setting and stops the service. The first command registers the screen and alarm receivers and
 * schedules the alarm. A bound activity reaches the service through LocalBinder and hears the
 * result through a weakly held callback.
 */
package com.jalnelix.sword.host.business.datareport;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.fenvolin.nav.Nav;
import com.qualator.network.vap.core.VapCore;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.notification.NotificationFactory;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse;
import com.jalnelix.sword.host.business.home.HomeActivity;
import com.jalnelix.sword.host.business.market.config.AppStoreSettings;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DataReportService extends Service {

    private IMEDataReportNotificationView dataReportView;
    private IMENotificationLoginView loginView;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private AlarmReceiver alarmReceiver = new AlarmReceiver();
    private ScreenStatusReceiver screenStatusReceiver = new ScreenStatusReceiver();
    private SwordVapApi vapService;
    /**
     * Holds the builder from the last buildNotification, so showRefreshing can post again without
     * rebuilding; it is null until the first build.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * After a successful update it holds exactly three items; buildItemIntent reads them by index
     * 0 to 2.
     */
    private List<HomeIndexResponse.HomeDataReportItem> reportItems = new ArrayList<>();

    /**
     * Guards receiver registration, because onStartCommand runs for every start command.
     */
    private boolean initialized;

    /**
     * A weak reference, so the service does not keep a finished activity alive; it is null when no
     * client has set a callback.
     */
    private WeakReference<DataReportCallback> callback;

    @Override
    public IBinder onBind(final Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Any flag not handled below, such as 1, or a null intent, only makes sure monitoring has
        // started.
        if (initialized == false) {
            startMonitoring();
        }

        if (intent != null) {
            // A missing extra reads as 0, so a plain start intent refreshes and notifies the
            // callback.
            int flag = intent.getIntExtra("notification_flag", 0);
            if (flag == 0) {
                refreshReport(true);
            } else if (flag == 2) {
                showRefreshing();
                refreshReport(false);
            } else if (flag == 3) {
                // The stored flag is cleared before stopSelf, so the settings screen shows the
                // report as off next time.
                stopForeground(true);
                AppStoreSettings.setFlag(this, "plugin_data_report", false);
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataReportView = new IMEDataReportNotificationView(getApplicationContext());
        loginView = new IMENotificationLoginView(getApplicationContext());
        vapService = VapCore.getInstance().createService(SwordVapApi.class);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    private void startMonitoring() {
        registerScreenReceiver();
        registerAlarmReceiver();
        scheduleAlarm();
        // Set only after both receivers are registered and the alarm is scheduled.
        initialized = true;
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStatusReceiver, filter);
    }

    private void registerAlarmReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wdime.notification.alarm");
        registerReceiver(alarmReceiver, filter);
    }

    private void scheduleAlarm() {
        Intent timeAlarmIntent = new Intent("com.wdime.notification.alarm");
        // FLAG_CANCEL_CURRENT replaces any earlier intent with this request code, and the field
        // keeps the current one, so cancelAlarm cancels the alarm that is actually live.
        alarmIntent = PendingIntent.getBroadcast(this, DataReportNotificationConfig.notificationId, timeAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first broadcast is due at once, then every 600000 ms; ELAPSED_REALTIME alarms do not
        // wake the device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 10 * 60 * 1000, alarmIntent);
    }

    private void cancelAlarm() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        }
        alarmManager.cancel(alarmIntent);
    }

    public void setCallback(DataReportCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public void clearCallback() {
        this.callback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelAlarm();
        unregisterReceiver(screenStatusReceiver);
        unregisterReceiver(alarmReceiver);
    }

    /**
     * A logged-out user gets the login notification and no request is made. Otherwise the home
     * index is fetched asynchronously. Only a stats list with at least three entries replaces the
     * items and posts the notification again. A shorter list changes nothing and notifies no
     * callback. notifyCallback selects the countdown styling and decides whether the bound client
     * hears the result.
     */
    public void refreshReport(final boolean notifyCallback) {
        if (dataReportView == null) {
            dataReportView = new IMEDataReportNotificationView(getApplicationContext());
        }
        if (!WDIMELoginManager.isLoggedIn()) {
            showLoginNotification();
        } else {
            vapService.getHomeIndex(new VapCallback<HomeIndexResponse>() {
                @Override
                public void onSuccess(HomeIndexResponse o) {
                    List<HomeIndexResponse.HomeDataReportItem> list = o.stats;
                    if (updateReportItems(list)) {
                        buildNotification(notifyCallback);
                        showNotification(notificationBuilder, notifyCallback);
                    }
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    AnalyticsManager.trackClick("data_report_open_failed");
                    // Failure is reported only for refreshes that asked for it, and only while the
                    // client is still alive.
                    if (DataReportService.this.callback != null && DataReportService.this.callback.get() != null && notifyCallback) {
                        DataReportService.this.callback.get().onFailure();
                    }
                }
            });
        }
    }

    /**
     * A tap opens the home route with a login action on top of a cleared stack; if the route does
     * not resolve, no notification is posted.
     */
    private void showLoginNotification() {
        Intent intent = Nav.from(this).intentForUri("vdsword://kd/home");
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.wdime.notification.login");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = NotificationFactory.forService(this)
                    .createNotification(new DataReportNotificationConfig(), loginView)
                    .buildNotification()
                    .setContentIntent(pendingIntent)
                    .getBuilder();
            startForeground(DataReportNotificationConfig.notificationId, builder.build());
        }
    }

    /**
     * Takes the last three entries in order: for a list of 5, the indices are 2, 3 and 4. A
     * shorter or null list leaves the previous items and view untouched and returns false.
     */
    private boolean updateReportItems(List<HomeIndexResponse.HomeDataReportItem> list) {
        boolean result = false;
        if (list != null && list.size() >= 3) {
            int len = list.size();
            reportItems.clear();
            reportItems.add(list.get(len - 3));
            reportItems.add(list.get(len - 2));
            reportItems.add(list.get(len - 1));
            dataReportView.updateItems(reportItems);
            result = true;
        }
        return result;
    }

    /**
     * Items 1 to 3 open their own intents, and the fourth cell sends flag 2 back to this service
     * to trigger a manual refresh.
     */
    private void buildNotification(boolean isCountDown) {
        Intent refreshIntent = new Intent(this, DataReportService.class);
        refreshIntent.putExtra("notification_flag", 2);
        PendingIntent refreshPendingIntent = PendingIntent.getService(this, DataReportNotificationConfig.notificationId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = NotificationFactory.forService(this)
                .createNotification(new DataReportNotificationConfig(), dataReportView)
                .buildNotification(isCountDown)
                .setClickIntent(R.id.ime_data_report_notification_item1, buildItemIntent(0))
                .setClickIntent(R.id.ime_data_report_notification_item2, buildItemIntent(1))
                .setClickIntent(R.id.ime_data_report_notification_item3, buildItemIntent(2))
                .setClickIntent(R.id.ime_data_report_notification_item4, refreshPendingIntent)
                .getBuilder();
    }

    /**
     * Returns null when no item exists at index. If refUrl resolves without fallback, it is
     * opened. Otherwise the home activity opens with a toast action; the toast asks the user to
     * install an app when that package is missing, and is empty otherwise.
     */
    private PendingIntent buildItemIntent(int index) {
        PendingIntent pendingIntent = null;
        if (reportItems != null && reportItems.size() > index && reportItems.get(index) != null) {
            Intent itemIntent = Nav.from(this).noFallback().intentForUri(reportItems.get(index).refUrl);
            if (itemIntent == null) {
                String content = "";
                if (!AndroidUtils.isPackageInstalled(this, "com.fenvolin.weishop")) {
                    content = "检测到您未安装青禾商户端，请前往应用市场安装";
                }
                itemIntent = new Intent(this, HomeActivity.class);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                itemIntent.setAction("com.wdime.notification.toast");
                itemIntent.putExtra("notification_toast_content", content);
                // The fallback intents of different items compare equal, so with the same request
                // code and FLAG_UPDATE_CURRENT they share one PendingIntent that carries the last
                // content written.
                pendingIntent = PendingIntent.getActivity(this, DataReportNotificationConfig.notificationId, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, DataReportNotificationConfig.notificationId, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        return pendingIntent;
    }

    /**
     * If nothing has been built yet, it builds with non-countdown styling, so the tip can show
     * before the first fetch completes.
     */
    private void showRefreshing() {
        dataReportView.setRightTip("刷新中...");
        if (notificationBuilder == null) {
            buildNotification(false);
        }
        startForeground(DataReportNotificationConfig.notificationId, notificationBuilder.build());
    }

    /**
     * startForeground both posts the notification and keeps the service in the foreground; a
     * success event is tracked on every post.
     */
    private void showNotification(NotificationCompat.Builder builder, boolean notifyCallback) {
        startForeground(DataReportNotificationConfig.notificationId, builder.build());
        AnalyticsManager.trackClick("data_report_open_success");
        if (this.callback != null && this.callback.get() != null && notifyCallback) {
            this.callback.get().onSuccess();
        }
    }

    public class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wdime.notification.alarm")) {
                // Alarm refreshes never notify the callback.
                refreshReport(false);
            }
        }
    }

    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off stops the periodic refresh. Screen on reschedules the alarm, whose first
            // run is due at once, and also refreshes directly.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                cancelAlarm();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                scheduleAlarm();
                refreshReport(false);
            }
        }
    }

    class LocalBinder extends Binder {
        /**
         * Returns this same instance, so a client in the same process can call setCallback
         * directly.
         */
        public DataReportService getService() {
            return DataReportService.this;
        }
    }

    /**
     * Called only for refreshes started with notifyCallback true.
     */
    interface DataReportCallback {
        void onSuccess();

        void onFailure();
    }
}
