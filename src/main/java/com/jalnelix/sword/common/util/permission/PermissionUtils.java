/*
 * Checks Android runtime permissions, turns a permission list into a numbered explanation, and
 * shows a non-cancelable dialog that either asks for the permissions again or opens the app's
 * settings page. getDeniedPermissions gives the ungranted subset, getPermissionMessage turns a
 * list into text, and the two dialog methods take such a message and list. Each dialog picks its
 * positive label from anyShouldShowRationale when shown, and checks it again on click to choose
 * between re-requesting and opening settings. The class holds no state and every method is static.
 */
package com.jalnelix.sword.common.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.fenvolin.compat.permission.WDPermissionDialog;
import com.jalnelix.sword.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Thin wrapper over the support library: true when the system would show its rationale for
     * this permission, which is false on a first request and also after the user has blocked
     * further prompts.
     */
    static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }


    //用于检测当前Activity中的权限列表中：只要有一个权限需要使用权限说明，就返回True
    /**
     * Returns true if any of the permissions in the list should show a rationale
     * for the given {@link Activity}, otherwise false.
     */
    static boolean anyShouldShowRationale(Activity activity, List<String> mPermissionList) {
        // Stops at the first permission that needs a rationale; an empty list yields false.
        boolean tip = false;
        for (int i = 0, size = mPermissionList.size(); i < size; i++) {
            tip = shouldShowRationale(activity, mPermissionList.get(i));
            if (tip) {
                break;
            }
        }
        return tip;
    }


    //用于获取当前权限请求列表中尚未被授权的权限
    /**
     * Fetch current denied permissions.
     * @return Denied permissions list.
     */
    static ArrayList<String> getDeniedPermissions(Context context, List<String> permissions) {
        // A null context gives an empty list, so nothing counts as denied; the permissions list
        // itself must be non-null or size() throws.
        if(context == null) {
            return new ArrayList<>();
        }else {
            ArrayList<String> requestPermissionsList = new ArrayList<>();
            String permission;
            for (int i = 0, size = permissions.size(); i < size; i++) {
                permission = permissions.get(i);
                if (!isPermissionGranted(context, permission)) {
                    requestPermissionsList.add(permission);
                }
            }

            return requestPermissionsList;
        }
    }

    /**
     * An empty permission name counts as granted, and below Android 6.0 every permission is
     * treated as granted because runtime checks only exist from that version on.
     */
    static boolean isPermissionGranted(Context context, String permission) {
        return TextUtils.isEmpty(permission)
                || !isMarshmallowOrLater()
                || ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getPermissionMessage(Context context, List<String> permissions) {
        // Uses the second header and footer strings; buildPermissionMessage accepts any pair of
        // string resource ids.
        return buildPermissionMessage(context, permissions, R.string.permission_header2, R.string.permission_end2);
    }
    /**
     * 用于构建权限申请失败后的提示消息
     * Build the permissions details messages for permissions fails and returns it.
     * @return Permission message
     */
    static String buildPermissionMessage(Context context, List<String> permissions , int head, int footer) {
        // A null list fails here with a RuntimeException instead of deeper in the loop.
        requireNonNull(permissions);

        int size = permissions.size();
        StringBuilder message = new StringBuilder();
        // distinct descriptions, in request order
        List<String> descriptions = new ArrayList<>();
        // Several permissions share one description, so duplicates are dropped while keeping
        // first-seen order; for [CAMERA, READ_CONTACTS, WRITE_CONTACTS] two entries remain, camera
        // then contacts. Unknown permissions all map to an empty description, which appears at
        // most once.
        for (int i = 0; i < size; i++) {
            String title = getPermissionDescription(context, permissions.get(i));
            if (!descriptions.contains(title)) {
                descriptions.add(title);
            }
        }

        // Numbering starts at 1, giving lines like "1.<camera text>\n2.<contacts text>\n".
        for (int i = 0, j = descriptions.size(); i < j; i++) {
            message.append(String.valueOf(i + 1)).append(".");
            message.append(descriptions.get(i)).append("\n");
        }

        String footerText = "";
        String headText = "";
        // A missing header or footer resource leaves that part empty instead of failing the whole
        // message.
        try {
            headText = context.getResources().getString(head);
            footerText = context.getResources().getString(footer);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Layout is app name, header, newline, numbered list, newline, footer.
        return getAppName(context) + headText + "\n" + message.toString() + "\n" + footerText;
    }

    static String getPermissionDescription(Context context, String permission) {
        // An id of 0 means no resource was chosen, so desc stays as the switch left it: an inline
        // literal for READ_PHONE_STATE, otherwise empty.
        int id = 0;
        String desc = "";

        // Switching on a null permission throws a NullPointerException.
        switch (permission) {
            case Manifest.permission.CAMERA:
                id = R.string.permission_desc_camera;
                break;
            case Manifest.permission.BODY_SENSORS:
                id = R.string.permission_desc_sensors;
                break;

            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                id = R.string.permission_desc_contacts;
                break;

            case Manifest.permission.READ_PHONE_STATE:
                desc = "获取您的手机号码、手机识别码";
                break;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.ADD_VOICEMAIL:
                id = R.string.permission_desc_phone;
                break;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.READ_SMS:
                id = R.string.permission_desc_sms;
                break;

            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                id = R.string.permission_desc_location;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                id = R.string.permission_desc_storage;
                break;
            case Manifest.permission.RECORD_AUDIO:
                id = R.string.permission_desc_microphone;
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                id = R.string.permission_desc_calendar;
                break;
            default:
                break;
        }

        // A resource lookup failure keeps the empty description rather than propagating.
        if (id != 0) {
            try {
                desc = context.getResources().getString(id);
            }catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return desc;
    }

    /**
     * The negative button goes straight to the caller's listener; only the positive button is
     * handled here.
     */
    public static void showRationaleDialog(final Activity activity, String message, final WDPermissionDialog.NegativeClickListener negativeClickListener, final List<String> permissions) {

        String btnTxt;
        // The label reflects the state at display time, while the click handler below checks again
        // when the button is pressed.
        if (anyShouldShowRationale(activity, permissions)) {
            btnTxt = "确定";
        } else {
            btnTxt = "设置";
        }

        // Not cancelable, so the dialog closes only through one of its two buttons.
        WDPermissionDialog builder = WDPermissionDialog.newInstance();
        builder.setCancelable(false);
        builder.setTitle("帮助")
                .setTitle("帮助")
                .setMessage(message)
                .setNegativeText("取消")
                .setPositiveText(btnTxt)
                .setNegativeListener(negativeClickListener)
                .setPositiveListener(new WDPermissionDialog.PositiveClickListener() {
                    @Override
                    public void onClick(int witchButton) {
                        if (activity != null && permissions != null) {

                            // With no permission eligible for a rationale, the system may no
                            // longer show its prompt, so the user is sent to the app settings page
                            // instead.
                            if (!anyShouldShowRationale(activity, permissions)) {
                                PermissionUtils.openAppSettings(activity);
                            } else {
                                // The sized array lets toArray fill it directly; 100 is the fixed
                                // request code the activity's permission-result callback receives.
                                String[] permissionArray = new String[permissions.size()];
                                ActivityCompat.requestPermissions(activity, permissions.toArray(permissionArray), 100);
                            }
                        }
                    }
                })
                .show(activity);
    }

    //用于展示系统设置冲的权限设置对话框：对用户直接提示
    /**
     * Show permission guide dialog.
     * @param message Dialog text
     */
    public static void showSettingsDialog(final Activity activity, String message, final List<String> permissions) {

        // Same label rule as showRationaleDialog, decided once when the dialog is built.
        String btnTxt;
        if (anyShouldShowRationale(activity, permissions)) {
            btnTxt = "确定";
        } else {
            btnTxt = "设置";
        }

        WDPermissionDialog builder = WDPermissionDialog.newInstance();
        builder.setCancelable(false);
        builder.setTitle("提示")
                .setMessage(message)
                .setNegativeText("取消")
                .setPositiveText(btnTxt)
                .setNegativeListener(new WDPermissionDialog.NegativeClickListener() {

                    @Override
                    public void onClick(int witchButton) {
                        // relaunch the app, then kill the current process
                        PackageManager pm = activity.getPackageManager();
                        // Relaunches the app's launcher entry in a new task with no transition; if
                        // the package has no launch intent nothing is started, but the process is
                        // still killed.
                        Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
                        if(intent != null){
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        }
                        // Ends this process right away, so any state not already saved is lost and
                        // no later code in this handler runs.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setPositiveListener(new WDPermissionDialog.PositiveClickListener() {
                    @Override
                    public void onClick(int witchButton) {
                        if (activity != null && permissions != null) {

                            // Same choice as showRationaleDialog's positive button, tested in the
                            // opposite order.
                            if (anyShouldShowRationale(activity, permissions)) {
                                String[] permissionArray = new String[permissions.size()];
                                ActivityCompat.requestPermissions(activity, permissions.toArray(permissionArray), 100);
                            } else {
                                PermissionUtils.openAppSettings(activity);
                            }
                        }
                    }
                })
                .show(activity);
    }


    /**
     * SDK level 23 or higher, the first version with runtime permissions.
     */
    public static boolean isMarshmallowOrLater(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return true;
        }
        return false;
    }


    //用于打开Android应用的设置界面
    public static void openAppSettings(Activity activity) {
        // Opens the system's per-app details screen for this package, where the user can toggle
        // permissions by hand.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Reads the label from the application's ApplicationInfo and returns an empty string when the
     * label is null.
     */
    public static String getAppName(Context context){
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return appName == null ? "" : appName;
    }

    /**
     * Throws a plain RuntimeException rather than NullPointerException, and returns the argument
     * so it can be used inline.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new RuntimeException("param can not be null!");
        return obj;
    }

}
