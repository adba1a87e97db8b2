/*
 * Static helpers for the runtime-permission code: a null check that throws WDPermissionException,
 * an SDK-level gate, duplicate removal for request lists, the app-label prefix for messages, and a
 * jump to the app's system settings page.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.LinkedHashSet;
import java.util.List;

class CompatUtils {

    /**
     * Returns obj unchanged so it can be used inline; a null argument throws the unchecked
     * WDPermissionException, not NullPointerException.
     */
    static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new WDPermissionException("Argument can not be null!");
        }
        return obj;
    }

    /** Runtime permissions exist from Android 6.0 on. **/
    static boolean isPermissionCheckEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Drops repeated permissions, keeping the first order. **/
    static void normalize(List<String> permissions) {
        // LinkedHashSet keeps first-seen order, so [CAMERA, SMS, CAMERA] becomes [CAMERA, SMS];
        // the list must be modifiable because it is cleared and refilled in place.
        LinkedHashSet<String> set = new LinkedHashSet<>(permissions);
        permissions.clear();
        permissions.addAll(set);
    }

    static String getMessagePrefix(Context context) {
        return "「" + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "」";
    }

    static void openPermissionSettings(Activity activity) {
        // Opens the system details page for this package, where the user can change permissions by
        // hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
