/*
 * Base activity that receives permission results for request code 100 and routes them to the
 * callback field set by PermissionRequest.setListener. A full grant calls onGranted; a denial
 * where the system would still show a rationale calls onDenied; otherwise it shows a settings
 * dialog whose buttons open the app's permission settings and broadcast a sure or cancel action
 * that PermissionDelegateActivity listens for.
 */
package com.fenvolin.compat.permission;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限申请基类Activity
 */
public class WDPermissionActivity extends AppCompatActivity {

    /**
     * Public so PermissionRequest can set it; it holds one callback at a time.
     */
    public PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 100:
                if (PermissionHelper.isAllGrantedResult(grantResults)) {
                    if (callback != null) {
                        callback.onGranted(Arrays.asList(permissions));
                    }
                    return;
                }

                List<String> permissionList = Arrays.asList(permissions);
                // Denied names come from a fresh grant check, not from grantResults.
                final ArrayList<String> deniedPermissions = PermissionHelper.getDeniedPermissions(this, permissionList);

                // When no denied permission wants a rationale, the user has usually chosen not to
                // be asked again, so a new request would show no system prompt; the settings
                // dialog is shown instead and the callback is not called.
                if (PermissionHelper.anyShouldShowRationale(this, deniedPermissions)) {
                    if (callback != null) {
                        callback.onDenied(deniedPermissions);
                    }
                    return;
                }

                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionHelper.showSettingDialog(
                                WDPermissionActivity.this,
                                PermissionHelper.buildHeaderMessage(WDPermissionActivity.this, deniedPermissions),
                                new WDPermissionDialog.PositiveClickListener() {
                            @Override
                            public void onClick(int witch) {
                                CompatUtils.openPermissionSettings(WDPermissionActivity.this);
                                // The broadcast lets PermissionDelegateActivity finish once
                                // settings have been opened.
                                WDPermissionActivity.this.sendSureBroadcast();
                            }
                        }, new WDPermissionDialog.NegativeClickListener() {
                            @Override
                            public void onClick(int witch) {
                                WDPermissionActivity.this.sendCancelBroadcast();
                            }
                        });
                    }
                });
                break;

            default:
                // Other request codes are passed to the framework unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void sendCancelBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalnelix.permission.SETTING_DIALOG_CANCEL");
        sendBroadcast(intent);
    }

    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalnelix.permission.SETTING_DIALOG_SURE");
        sendBroadcast(intent);
    }
}
