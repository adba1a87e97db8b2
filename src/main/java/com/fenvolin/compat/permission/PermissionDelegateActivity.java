/*
 * Runs a permission request on behalf of a caller: it reads the permission names from its
 * launching intent, requests them once its window is attached, and finishes when the result
 * arrives or when the settings dialog shown by its base class broadcasts a sure or cancel action.
 * On grant it reports onSure to the static dialogCallback and then starts the static
 * pendingIntent; on denial or cancel it reports onCancel. Both static fields are cleared in
 * onDestroy, so they serve one delegate instance at a time.
 */
package com.fenvolin.compat.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

public class PermissionDelegateActivity extends WDPermissionActivity {

    private String[] requestedPermissions;
    private CancelReceiver cancelReceiver = new CancelReceiver();
    private SureReceiver sureReceiver = new SureReceiver();

    private static DialogCallback dialogCallback;

    private static Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        requestedPermissions = getIntent().getStringArrayExtra("auto_request_permission");

        // Without the extra there is nothing to request; the activity closes without registering
        // receivers, which is what the null check in onDestroy relies on.
        if (requestedPermissions == null) {
            finish();
        } else {
            // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts sent from this app, which is where WDPermissionActivity sends them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(cancelReceiver, new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_CANCEL"), Context.RECEIVER_NOT_EXPORTED);
                registerReceiver(sureReceiver, new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_SURE"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(cancelReceiver, new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_CANCEL"));
                registerReceiver(sureReceiver, new IntentFilter("com.jalnelix.permission.SETTING_DIALOG_SURE"));
            }

            // Posting to the decor view defers the request until the window is attached, so
            // dialogs shown later from the result path have a window to attach to.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    PermissionRequest.of(PermissionDelegateActivity.this).addPermissions(requestedPermissions).setListener(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            if (dialogCallback != null) {
                                dialogCallback.onSure();
                            }
                            finishAndStartPending();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            if (dialogCallback != null) {
                                dialogCallback.onCancel();
                            }
                            PermissionDelegateActivity.this.finish();
                        }
                    }).request();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishes first and then starts pendingIntent if one is set.
     */
    private void finishAndStartPending() {
        // finish only schedules the close, so the activity is still a usable context for starting
        // pendingIntent right after it.
        finish();

        if (pendingIntent != null) {
            startActivity(pendingIntent);
        }
    }

    class SureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.jalnelix.permission.SETTING_DIALOG_SURE".equals(intent.getAction())) {
                finish();
            }
        }
    }

    class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the cancel path also notifies dialogCallback; the sure path in SureReceiver only
            // finishes.
            if ("com.jalnelix.permission.SETTING_DIALOG_CANCEL".equals(intent.getAction())) {
                finish();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics keeps a callback or intent meant for this delegate from firing for
        // a later one.
        dialogCallback = null;
        pendingIntent = null;
        // receivers are only registered when permissions were passed in
        if (requestedPermissions != null) {
            unregisterReceiver(cancelReceiver);
            unregisterReceiver(sureReceiver);
        }
    }

    interface DialogCallback {

        void onCancel();

        void onSure();
    }
}
