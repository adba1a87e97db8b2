package com.fenvolin.compat.permission;

import android.content.Context;

import java.util.Arrays;

public class PermissionChecker {

    private static String[] lastRequestedPermissions;

    /**
     * check if permissions are granted.
     * @param context
     * @param permissions
     * @return true if all permissions are granted.
     */
    public static boolean checkPermissions(Context context, String... permissions) {

        // A null array counts as granted and leaves lastRequestedPermissions unchanged.
        if (permissions == null) {
            return true;
        }

        Context ctx = CompatUtils.requireNonNull(context);
        // Remembered for PermissionHelper.checkNecessaryPermissions, which checks the same set
        // again later. The array is stored, not copied, and every call overwrites it.
        lastRequestedPermissions = permissions;

        return PermissionHelper.allGranted(ctx, Arrays.asList(permissions));
    }

    /*package*/
    static String[] getLastRequestedPermissions() {
        return lastRequestedPermissions;
    }
}
