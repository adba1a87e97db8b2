/*
 * Drives PermissionDelegateActivity under Robolectric. The activity is started with the
 * permissions to ask for in the "auto_request_permission" extra, requests those not yet granted
 * with request code 100, and finishes once they are granted. Permissions already granted are not
 * asked for, and refusals lead to a dialog whose positive button opens the app's settings page.
 */
package com.fenvolin.compat.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Builds the start intent and runs the activity through setup (create, start, resume). It then
     * idles the main looper, so work the activity posts while starting has run before the caller
     * asserts.
     */
    private static PermissionDelegateActivity startDelegate(String... permissions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionDelegateActivity.class);
        intent.putExtra("auto_request_permission", permissions);
        PermissionDelegateActivity activity = Robolectric.buildActivity(PermissionDelegateActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void delegateAsksForTheDeniedPermissionsAndClosesOnceGranted() {
        PermissionDelegateActivity activity = startDelegate(Manifest.permission.CAMERA);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The shadow application grants CAMERA as well, so the permission state the activity can
        // check agrees with the result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsAreNotAskedForAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionChecker.checkPermissions(RuntimeEnvironment.getApplication(), Manifest.permission.CAMERA));
        PermissionDelegateActivity activity = startDelegate(Manifest.permission.CAMERA);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusalTheSystemWillNotAskAgainOffersTheAppSettings() {
        PermissionDelegateActivity activity = startDelegate(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        // Both permissions are refused. The dialog lists them numbered in the order they were
        // requested, contacts first, which is why its message must hold the two-item list checked
        // below.
        activity.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("1.通讯录\n2.相机\n"));
        assertFalse(activity.isFinishing());

        // Pressing the positive button must start the system's application details screen for the
        // app's own package and finish the delegate.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalnelix.sword", settings.getDataString());
        assertTrue(activity.isFinishing());
    }
}
