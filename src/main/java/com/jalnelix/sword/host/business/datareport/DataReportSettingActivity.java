/*
 * Lets the user switch the notification data report on or off, using the stored plugin_data_report
 * flag as the record of its state. Switching on starts the service with flag 0 and binds to it, so
 * the service's callback can complete the change. Switching off sends flag 3 and closes the
 * screen. When the screen opens with the flag already set, it sends flag 1, which only makes the
 * service ensure its receivers and alarm are running.
 */
package com.jalnelix.sword.host.business.datareport;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.host.business.market.config.AppStoreSettings;

public class DataReportSettingActivity extends AppCompatActivity implements DataReportService.DataReportCallback {
    private FrameLayout settingButton;
    private TextView titleView;
    private TextView descView;
    private ImageView loadingView;
    private DataReportService reportService;
    private Animation rotateAnimation;

    /**
     * When connected, it registers this activity as the service's callback, so the result of the
     * flag 0 refresh reaches onSuccess or onFailure.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof DataReportService.LocalBinder) {
                reportService = ((DataReportService.LocalBinder) iBinder).getService();
                reportService.setCallback(DataReportSettingActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            reportService.clearCallback();
        }
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_data_report_setting);
        settingButton = (FrameLayout) findViewById(R.id.ime_data_report_setting_btn);
        titleView = (TextView) findViewById(R.id.ime_data_report_setting_title);
        descView = (TextView) findViewById(R.id.ime_data_report_setting_txt);
        loadingView = (ImageView) findViewById(R.id.ime_data_report_setting_loading);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.ime_base_rotate);
        // The title and button text offer the action opposite to the stored state.
        if (AppStoreSettings.getFlag(this, "plugin_data_report")) {
            settingButton.setActivated(true);
            titleView.setText("是否关闭通知栏数据报表Widget");
            descView.setText("关闭");
        } else {
            settingButton.setActivated(false);
            titleView.setText("是否开启通知栏数据报表Widget");
            descView.setText("开启");
        }
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleReport();
            }
        });
        if (AppStoreSettings.getFlag(this, "plugin_data_report")) {
            Intent intent = new Intent(this, DataReportService.class);
            intent.putExtra("notification_flag", 1);
            startService(intent);
        }
    }

    private void toggleReport() {
        if (AppStoreSettings.getFlag(this, "plugin_data_report")) {
            Intent intent = new Intent(this, DataReportService.class);
            intent.putExtra("notification_flag", 3);
            startService(intent);
            settingButton.setActivated(false);
            titleView.setText("是否开启通知栏数据报表Widget");
            descView.setText("开启");
            AnalyticsManager.trackClick("data_report_close");
            finish();
        } else {
            // The spinner shows and the button stays disabled until onSuccess or onFailure
            // re-enables it.
            loadingView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.GONE);
            settingButton.setClickable(false);
            Intent intent = new Intent(this, DataReportService.class);
            intent.putExtra("notification_flag", 0);
            startService(intent);
            // Flags 0 omit BIND_AUTO_CREATE, so this bind connects to the service that
            // startService has just started.
            bindService(intent, serviceConnection, 0);
            loadingView.startAnimation(rotateAnimation);
            // When logged out, the service shows the login notification and never calls back, so
            // success is applied at once and the flag is saved as on.
            if (!WDIMELoginManager.isLoggedIn()) {
                onSuccess();
            }
        }
    }

    @Override
    public void onSuccess() {
        loadingView.clearAnimation();
        settingButton.setActivated(true);
        loadingView.setVisibility(View.GONE);
        descView.setVisibility(View.VISIBLE);
        titleView.setText("是否关闭通知栏数据报表Widget");
        descView.setText("关闭");
        settingButton.setClickable(true);
        // The stored flag turns on only here, after the first report has been posted or the login
        // prompt has been shown.
        AppStoreSettings.setFlag(this, "plugin_data_report", true);
        unbindReportService();
        finish();
    }

    @Override
    public void onFailure() {
        loadingView.clearAnimation();
        settingButton.setActivated(false);
        loadingView.setVisibility(View.GONE);
        descView.setVisibility(View.VISIBLE);
        titleView.setText("是否开启通知栏数据报表Widget");
        descView.setText("开启");
        settingButton.setClickable(true);
        AppStoreSettings.setFlag(this, "plugin_data_report", false);
        unbindReportService();
    }

    private void unbindReportService() {
        // unbindService is called only when a fresh bindService with this connection reports
        // success.
        if (bindService(new Intent(this, DataReportService.class), serviceConnection, 0)) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onDestroy() {
        if (reportService != null) {
            // Clearing the callback first stops the service from reaching this activity once it is
            // destroyed.
            reportService.clearCallback();
        }
        unbindReportService();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Removes the transition animation when leaving this screen.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
