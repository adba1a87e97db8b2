/*
 * Launch screen that holds startup until permissions are granted. It checks the permissions
 * InitManager lists, runs the permitted setup once they are granted, then shows a splash image for
 * what remains of three seconds since launch. Two receivers react to the permission settings
 * dialog: cancel ends the process, and confirm sets a flag that makes the next onResume relaunch
 * the app. When the splash ends while the screen is in front, it opens the usage guide on first
 * run and the keyboard home page afterwards, then finishes.
 */
package com.jalnelix.sword.host.business.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.compat.permission.PermissionChecker;
import com.fenvolin.compat.permission.PermissionHelper;
import com.fenvolin.compat.permission.PermissionResultCallback;
import com.jalnelix.android.lib.splash.SplashImageView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.host.util.LaunchTimePrefs;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.sword.init.InitManager;

import java.util.List;

public class SplashActivity extends IMEBaseActivity implements SplashImageView.SplashListener {

    private SplashImageView splashImageView;
    private CancelReceiver cancelReceiver;
    private SureReceiver sureReceiver;
    /**
     * Static because the static SureReceiver writes it without a reference to the activity; it
     * outlives a single instance within the process.
     */
    private static boolean restartOnResume = false;
    /**
     * True only between onResume and onPause, so onSplashSkip navigates only when this screen is
     * in front.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From JELLY_BEAN on, both branches set fullscreen with a stable layout; older releases
        // only hide the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        setContentView(R.layout.activity_splash);
        cancelReceiver = new CancelReceiver();
        sureReceiver = new SureReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnelix.permission.SETTING_DIALOG_CANCEL");
        // From TIRAMISU on, a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, filter);
        }
        // A fresh filter, so the confirm receiver does not also match the cancel action.
        filter = new IntentFilter();
        filter.addAction("com.jalnelix.permission.SETTING_DIALOG_SURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sureReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sureReceiver, filter);
        }

        checkPermissionsAndInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister has its own guard, so a failure for one receiver still lets the other be
        // removed.
        if (cancelReceiver != null) {
            try {
                unregisterReceiver(cancelReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sureReceiver != null) {
            try {
                unregisterReceiver(sureReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkPermissionsAndInit() {
        List<String> permissions = InitManager.getPermissions();
        PermissionChecker.checkPermissions(getApplicationContext(), permissions.toArray(new String[0]));
        PermissionHelper.checkNecessaryPermissions(this, new PermissionResultCallback() {
            @Override
            public void onAllowed() {
                // If setup or showing the splash throws, the whole permission check runs again,
                // with no limit on retries.
                try {
                    InitManager.runPermittedSetup(getApplication());
                    showSplash();
                } catch (Exception e) {
                    e.printStackTrace();
                    checkPermissionsAndInit();
                }
            }
        });
    }

    private void showSplash() {
        splashImageView = (SplashImageView) findViewById(R.id.splash_image_view);
        splashImageView.setOnSplashListener(this);

        // The start time is read and then cleared. For example, 1,200 ms already elapsed leaves an
        // 1,800 ms delay, while 4,000 ms gives a negative value that is clamped to 0.
        long timePassed = LaunchTimePrefs.getElapsedSinceStart(this);
        LaunchTimePrefs.clearStartTime(this);

        // the splash stays for at least 3 seconds since launch
        long leftTime = 3000L - timePassed;
        if (leftTime < 0) {
            leftTime = 0;
        }

        splashImageView.showDelayed((int) leftTime);
    }


    @Override
    public boolean shouldAnimateFinish() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (restartOnResume) {
            // Finishes this instance and starts the package's launch intent, so startup begins
            // again after the user returns from settings; clearing the flag makes this happen
            // once.
            finish();
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                startActivity(intent);
            }
            restartOnResume = false;
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onSplashClick(View v, String url) {

    }

    @Override
    public void onSplashSkip() {
        // Navigation needs the screen to be resumed, but finish runs in every case, so a splash
        // that ends in the background just closes.
        if (resumed) {
            int configVersion = ImeUserConfig.getWelVersion(this);

            // The stored welcome version marks first run. Any value other than 1 opens the usage
            // guide and stores 1, so later launches go straight to the keyboard home page with
            // guide parameters.
            if (1 != configVersion) {
                JumpNavigator.openUrl(this, JumpNavigator.buildJumpUrl("usage"));
                ImeUserConfig.setWelVersion(this, 1);
            } else {
                JumpNavigator.openUrl(this, JumpNavigator.buildJumpUrlWithParams("keyboard/home", "guide_config", "allow_pass","guide_path","home"));
            }
        }
        finish();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    static final class CancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jalnelix.permission.SETTING_DIALOG_CANCEL".equals(intent.getAction())) {
                // Ends the process on cancel, with killProcess as a second means of termination.
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    static final class SureReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jalnelix.permission.SETTING_DIALOG_SURE".equals(intent.getAction())) {
                restartOnResume = true;
            }
        }
    }

}
