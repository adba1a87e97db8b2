/*
 * Collects permission names for one activity and asks the system only for those still denied.
 * Callers chain of, addPermission or addPermissions, setListener and then request; setListener
 * stores the callback on the WDPermissionActivity so that both the immediate grant here and the
 * later system result in onRequestPermissionsResult reach it.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {

    private Activity activity;
    private ArrayList<String> permissions = new ArrayList<>();
    private static ArrayMap<Class<? extends Activity>, String[]> permissionsCache = new ArrayMap<>();

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new request object for the given activity
     *
     * @param activity Activity
     * @return PermissionRequest
     */
    public static PermissionRequest of(Activity activity) {
        final Activity act = CompatUtils.requireNonNull(activity);
        return new PermissionRequest(act);
    }

    /**
     * Adds a single permission to be requested
     *
     * @param permission permission
     * @return PermissionRequest
     */
    public PermissionRequest addPermission(String permission) {
        // Empty names, and any name added while checking is disabled, are skipped, so with checks
        // off the list stays empty.
        if (!TextUtils.isEmpty(permission) && CompatUtils.isPermissionCheckEnabled()) {
            this.permissions.add(permission);
        }

        return this;
    }

    /**
     * Adds multiple permissions to be requested
     *
     * @param permissions permissions
     * @return PermissionRequest
     */
    public PermissionRequest addPermissions(String... permissions) {
        if (permissions != null && CompatUtils.isPermissionCheckEnabled()) {
            // Unlike addPermission, empty entries are kept; they count as granted and so drop out
            // when request() filters denied names.
            this.permissions.addAll(Arrays.asList(permissions));
        }

        return this;
    }

    /**
     * Requests the permissions to the user.
     */
    public void request() {

        if (CompatUtils.isPermissionCheckEnabled()) {
            // Only denied names go to the system; when everything is granted the callback runs at
            // once, synchronously inside request().
            if (!PermissionHelper.allGranted(activity, permissions)) {
                List<String> deniedPermissions = PermissionHelper.getDeniedPermissions(activity, permissions);
                String[] array = new String[deniedPermissions.size()];

                PermissionHelper.requestPermissions(activity, deniedPermissions.toArray(array));

            } else if (activity instanceof WDPermissionActivity) {
                PermissionCallback permissionCallback = ((WDPermissionActivity) activity).callback;
                if (permissionCallback != null) {
                    permissionCallback.onGranted(permissions);
                }
            }
        } else {
            // With checks off the callback still fires, receiving the empty list left by the add
            // methods.
            if (activity instanceof WDPermissionActivity) {
                PermissionCallback permissionCallback = ((WDPermissionActivity) activity).callback;
                if (permissionCallback != null) {
                    permissionCallback.onGranted(permissions);
                }
            }
        }
    }

    /**
     * Sets the listener to permission callback.
     *
     * @param permissionCallback PermissionCallback
     * @return PermissionRequest
     */
    public PermissionRequest setListener(PermissionCallback permissionCallback) {
        PermissionCallback callback = CompatUtils.requireNonNull(permissionCallback);
        // On other activities the callback is not stored, so request() reports nothing to it. Each
        // call replaces the activity's previous callback.
        if (activity instanceof WDPermissionActivity) {
            ((WDPermissionActivity) activity).callback = callback;
        }
        return this;
    }
}
