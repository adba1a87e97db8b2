/*
 * Static helpers behind the permission flow: they test grant state, treating empty names or
 * disabled checks as granted, filter out denied names, issue the request with code 100 that
 * WDPermissionActivity.onRequestPermissionsResult handles, and build and show the explanation
 * dialogs. checkNecessaryPermissions ties these together: it re-checks the permissions last passed
 * to PermissionChecker.checkPermissions, shows a tips dialog, re-requests through
 * PermissionRequest, and then either restarts the app on grant or shows a dialog that re-requests
 * or exits on denial. Dialog text comes from buildMessage, which turns permissions into a
 * numbered, de-duplicated list of group descriptions.
 */
package com.fenvolin.compat.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    /*package*/
    static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** Checks whether any one of the permissions should show permission rationale **/
    /*package*/
    static boolean anyShouldShowRationale(Activity activity, List<String> permissions) {
        // Returns on the first permission that wants a rationale; an empty list gives false.
        for (int i = 0, size = permissions.size(); i < size; i++) {
            if (shouldShowRationale(activity, permissions.get(i))) {
                return true;
            }
        }

        return false;
    }

    /** Checks whether all permissions are granted **/
    /*package*/
    static boolean allGranted(Context context, List<String> permissions) {
        // Stops at the first denied permission; an empty list counts as all granted, so request()
        // treats it as nothing to ask for.
        for (int i = 0, size = permissions.size(); i < size; i++) {
            if (!isPermissionGranted(context, permissions.get(i))) {
                return false;
            }
        }

        return true;
    }

    /** Filters out the granted permissions **/
    /*package*/
    static ArrayList<String> getDeniedPermissions(Context context, List<String> permissions) {
        // A null context yields an empty list without any check, so callers see no denied
        // permissions.
        if (context == null) {
            return new ArrayList<String>();
        }

        ArrayList<String> deniedPermissions = new ArrayList<String>();
        for (int i = 0, size = permissions.size(); i < size; i++) {
            String permission = permissions.get(i);
            if (!isPermissionGranted(context, permission)) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }

    /** Checks if all permission results are granted **/
    /*package*/
    static boolean isAllGrantedResult(int[] permissionResults) {
        int length = permissionResults.length;
        // An empty result array counts as not granted; the platform can deliver empty results when
        // a request is interrupted, and this sends that case down the denial path. Example:
        // {GRANTED, DENIED} returns false at index 1, {GRANTED} returns true.
        if (permissionResults.length > 0) {
            for (int i = 0; i < length; ++i) {
                if (permissionResults[i] == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Returns whether the permission is granted.
     *
     * @param context    Context
     * @param permission permission
     * @return true if the permission is empty, permission checks are disabled, or it is granted.
     */
    /*package*/
    static boolean isPermissionGranted(Context context, String permission) {
        // Short-circuits: an empty name or disabled checking returns true without asking the
        // system, so such names never appear in getDeniedPermissions results.
        return TextUtils.isEmpty(permission)
                || !CompatUtils.isPermissionCheckEnabled()
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /*package*/
    static void requestPermissions(Activity activity, String... permissions) {
        if (activity != null && permissions != null) {
            // Code 100 must match the case in WDPermissionActivity.onRequestPermissionsResult, or
            // the result falls to the default branch and no callback runs.
            ActivityCompat.requestPermissions(activity, permissions, 100);
        }
    }

    /** Checks the permissions last passed to PermissionChecker and asks the user again for the denied ones. **/
    public static void checkNecessaryPermissions(Activity activity, PermissionResultCallback onPermissionCallback) {

        if (activity == null) {
            throw new WDPermissionException("Activity can not be null!");
        }

        // The instanceof check is needed because the re-request below reports through the callback
        // field that PermissionRequest.setListener sets only on WDPermissionActivity.
        if (!(activity instanceof WDPermissionActivity)) {
            throw new WDPermissionException("The activity must be WDPermissionActivity instance");
        }

        if (onPermissionCallback == null) {
            throw new WDPermissionException("OnNecessityPermissionCallback can not be null!");
        }

        final Activity act = activity;
        final View decorView = act.getWindow().getDecorView();
        // Reads the static array stored by the most recent PermissionChecker.checkPermissions
        // call, so that method must have run first; otherwise the empty case below reports
        // onAllowed at once.
        final String[] permissions = PermissionChecker.getLastRequestedPermissions();

        if (permissions == null || permissions.length == 0) {
            onPermissionCallback.onAllowed();
            return;
        }

        // This call also stores the same array again as the last requested set.
        if (PermissionChecker.checkPermissions(act, permissions)) {
            onPermissionCallback.onAllowed();
        } else {
            // Posting defers the dialog until the decor view is attached and runs it on the UI
            // thread.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // Only the denied names go into the message, but the re-request below passes
                    // the full array; request() filters out the granted ones again itself.
                    final ArrayList<String> deniedPermissions = PermissionHelper.getDeniedPermissions(act, Arrays.asList(permissions));
                    PermissionHelper.showTipsDialog(act, PermissionHelper.buildSecondaryMessage(act, deniedPermissions),
                            new WDPermissionDialog.PositiveClickListener() {
                                @Override
                                public void onClick(int witch) {
                                    PermissionRequest.of(act).addPermissions(permissions).setListener(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions) {

                                            // After a grant the app's launch activity is started
                                            // with CLEAR_TOP and no transition, then this activity
                                            // finishes and the process exits, so the app starts
                                            // over with the new permissions in place.
                                            Intent intent = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName());
                                            if (intent != null) {
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                act.startActivity(intent);
                                                act.overridePendingTransition(0, 0);
                                            }

                                            act.finish();
                                            System.exit(1);
                                            Process.killProcess(Process.myPid());
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions) {
                                            // Recomputes denials against the current state before
                                            // building the required dialog.
                                            final List<String> deniedList = PermissionHelper.getDeniedPermissions(act, permissions);
                                            // The array is sized to the list so toArray fills it
                                            // in place.
                                            final String[] array = new String[deniedList.size()];
                                            decorView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PermissionHelper.showRequiredDialog(act, PermissionHelper.buildSecondaryMessage(
                                                            act, deniedList), deniedList.toArray(array));
                                                }
                                            });
                                        }
                                    }).request();
                                }
                            }
                    );
                }
            });
        }
    }

    /** 创建原申请权限的提示对话框内容 **/
    /*package*/
    static String buildMessage(Context context, List<String> permissions,
                             int titleRes, int bodyRes) {

        // The list goes through CompatUtils.normalize first; descriptions are then de-duplicated,
        // so READ_CALENDAR plus WRITE_CALENDAR give a single calendar line.
        CompatUtils.normalize(permissions);
        int length = permissions.size();
        StringBuilder builder = new StringBuilder();
        List<String> descriptionList = new ArrayList<>();
        String permDesc;
        for (int i = 0; i < length; i++) {
            permDesc = getPermissionDescription(context, permissions.get(i));
            if (!descriptionList.contains(permDesc)) {
                descriptionList.add(permDesc);
            }
        }

        // Numbering starts at 1: two distinct descriptions give "1.<first>\n2.<second>\n". A
        // permission with no mapped group contributes an empty description, listed once.
        int size = descriptionList.size();
        for (int i = 0; i < size; i++) {
            builder.append(String.valueOf(i + 1)).append(".");
            builder.append(descriptionList.get(i)).append("\n");
        }

        String header = "";
        String bodyDesc = "";
        // If a string is missing the exception is logged and the missing parts stay empty; a
        // failure on the title also skips the body lookup.
        try {
            header = context.getResources().getString(titleRes);
            bodyDesc = context.getResources().getString(bodyRes);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The result is the prefix, the header, a newline, the numbered list, a blank line and
        // then the body text.
        return CompatUtils.getMessagePrefix(context) + header + "\n" + builder.toString() + "\n" + bodyDesc;
    }

    /*package*/
    static String buildHeaderMessage(Context context, List<String> permissions) {

        // Used for the settings dialog in WDPermissionActivity; buildSecondaryMessage uses the
        // second pair of strings for checkNecessaryPermissions.
        return buildMessage(context, permissions, R.string.permission_header,
                R.string.permission_end);
    }

    /*package*/
    static String buildSecondaryMessage(Context context, List<String> permissions) {

        return buildMessage(context, permissions, R.string.permission_header2,
                R.string.permission_end2);
    }

    /*package*/
    static String getPermissionDescription(Context context, String permission) {

        int descriptionResId = 0;
        String description = "";

        // Maps each permission to its group's description resource, so all calendar, contacts,
        // location, phone, SMS or storage names share one text; names not listed leave the id at
        // 0.
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                descriptionResId = R.string.permission_desc_calendar;
                break;
            case Manifest.permission.CAMERA:
                descriptionResId = R.string.permission_desc_camera;
                break;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                descriptionResId = R.string.permission_desc_contacts;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                descriptionResId = R.string.permission_desc_location;
                break;
            case Manifest.permission.RECORD_AUDIO:
                descriptionResId = R.string.permission_desc_microphone;
                break;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.ADD_VOICEMAIL:
                descriptionResId = R.string.permission_desc_phone;
                break;
            case Manifest.permission.BODY_SENSORS:
                descriptionResId = R.string.permission_desc_sensors;
                break;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                descriptionResId = R.string.permission_desc_sms;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                descriptionResId = R.string.permission_desc_storage;
                break;
        }

        // With id 0 or a missing resource the result stays the empty string.
        if (descriptionResId != 0) {
            try {
                description = context.getResources().getString(descriptionResId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return description;
    }

    /*package*/
    static void showTipsDialog(Activity activity, String message, WDPermissionDialog.PositiveClickListener listener) {
        // Built-in labels used when the resources cannot be found.
        String title = "提示";
        String okLabel = "确定";

        try {
            title = activity.getResources().getString(R.string.permission_tips);
            okLabel = activity.getResources().getString(R.string.permission_sure);
        } catch (Resources.NotFoundException e) {
            title = "提示";
        }

        WDPermissionDialog dialog = WDPermissionDialog.newInstance();
        // Not cancelable, so the user must press the single positive button, which in
        // checkNecessaryPermissions leads on to the re-request.
        dialog.setCancelable(false);
        dialog.setTitle(title)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(okLabel)
                .setPositiveListener(listener)
                .show(activity);
    }

    /*package*/
    static void showSettingDialog(Activity activity, String message, WDPermissionDialog.PositiveClickListener listener, WDPermissionDialog.NegativeClickListener l) {
        // Fallback labels for missing resources; the callers' listeners decide what the settings
        // and cancel buttons do.
        String title = "帮助";
        String okLabel = "设置";
        String cancelLabel = "取消";

        try {
            title = activity.getResources().getString(R.string.permission_help);
            cancelLabel = activity.getResources().getString(R.string.permission_cancel);
            okLabel = activity.getResources().getString(R.string.permission_setting);
        } catch (Resources.NotFoundException e) {
            title = "帮助";
            cancelLabel = "取消";
        }

        WDPermissionDialog dialog = WDPermissionDialog.newInstance();
        // Not cancelable, so one of the two listeners always receives the outcome; in
        // WDPermissionActivity they open settings or send the cancel broadcast.
        dialog.setCancelable(false);
        dialog.setTitle(title)
                .setTitle(title)
                .setMessage(message)
                .setNegativeText(cancelLabel)
                .setPositiveText(okLabel)
                .setNegativeListener(l)
                .setPositiveListener(listener)
                .show(activity);
    }

    /*package*/
    static void showRequiredDialog(final Activity activity, String message, final String... permissions) {

        String title = "提示";
        String cancelLabel = "取消";
        String okLabel = "确定";

        try {
            title = activity.getResources().getString(R.string.permission_tips);
            cancelLabel = activity.getResources().getString(R.string.permission_cancel);
            okLabel = activity.getResources().getString(R.string.permission_sure);
        } catch (Resources.NotFoundException e) {
            title = "提示";
            cancelLabel = "取消";
        }

        WDPermissionDialog dialog = WDPermissionDialog.newInstance();
        dialog.setCancelable(false);
        // Cancel ends the process; confirm requests the denied permissions again with code 100, so
        // the answer returns through WDPermissionActivity.onRequestPermissionsResult to the
        // callback set earlier.
        dialog.setTitle(title)
                .setMessage(message)
                .setNegativeText(cancelLabel)
                .setPositiveText(okLabel)
                .setNegativeListener(new WDPermissionDialog.NegativeClickListener() {
                    @Override
                    public void onClick(int witch) {
                        System.exit(1);
                        Process.killProcess(Process.myPid());
                    }
                })
                .setPositiveListener(new WDPermissionDialog.PositiveClickListener() {
                    @Override
                    public void onClick(int witch) {
                        requestPermissions(activity, permissions);
                    }
                })
                .show(activity);
    }
}
