/*
 * Static helpers behind an in-app update flow: they store a downloaded APK as "update.apk" under
 * the app's internal "apk" directory, decide whether it can be reused, install it, compare version
 * strings, and report statistics events. A cache hit needs two pieces of shared state to agree:
 * the APK file must exist, and the URL stored by saveUpdateFileUrl under the key "updateFileUrl"
 * must equal the new download URL. That URL lives in SharedPreferences named after the package.
 * startUpdate installs the cached file on a hit; otherwise it hands the response to an
 * UpdateDownloader.
 */
package com.jalnelix.wdupdate.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.qualator.wdimage.imagelib.ImageComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;

public class UpdateUtil {

    /**
     * Creates any missing parent directories, then runs chmod on the directory whether or not it
     * already existed.
     */
    public static void createDirectory(String dirPath) {
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        makeWorldReadable(fileDir);
    }

    public static String getFilesDirPath() {
        return UpdateManager.getInstance().getContext().getFilesDir().getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 将数据写入到文件中
     */
    public static boolean saveDataToFile(String dir, String filename, byte[] data, boolean append) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)) {
            Log.e("UpdateUtil", "can't save data to file，filename or dir is null，please check， " +
                    "dir[" + dir + "]-filename[" + filename + "]");
            return false;
        }

        createDirectory(dir);

        try {
            File file = new File(dir, filename);
            fos = new FileOutputStream(file, append);
            fos.write(data);
            fos.flush();
            isSuccess = true;
        } catch (Exception e) {
            Log.e("UpdateUtil", "save data to file error", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }

        return isSuccess;
    }

    /**
     * An empty or null URL leaves the previously stored value untouched. commit() writes
     * synchronously, so a following isUpdateFileCached call sees the new value.
     */
    public static void saveUpdateFileUrl(Context context, String url) {
        // 如果下载地址为空，则不保存
        if (!TextUtils.isEmpty(url)) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            sp.edit().putString("updateFileUrl", url).commit();
        }
    }

    /**
     * True only if update.apk exists and downloadUrl is non-empty and equals the stored URL; a
     * missing stored value reads as "", which never matches a non-empty URL.
     */
    public static boolean isUpdateFileCached(Context context, String downloadUrl) {
        File apkFile = getUpdateApkFile(context);
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String saveUrl = sp.getString("updateFileUrl", "");
        if (!TextUtils.isEmpty(downloadUrl) && saveUrl.equals(downloadUrl)) {
            return true;
        }
        return false;
    }

    public static File getUpdateApkFile(Context context) {
        return new File(getApkDirectory(context), "update.apk");
    }

    /**
     * Reads the file in 1024-byte chunks into an MD5 digest and returns 32 lowercase hex
     * characters. Any failure, such as a missing file, yields "" rather than an exception.
     */
    public static String computeMd5(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while ((numRead = inputStream.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            inputStream.close();
            return bytesToHex(md5.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lookup table mapping a 4-bit value to its lowercase hex character.
     */
    private static char hexDigits[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f'};

    /**
     * Converts exactly the first 16 bytes, the size of an MD5 digest, into 32 hex characters. Null
     * or empty input gives "".
     */
    private static String bytesToHex(byte[] bytes) {
        String md5 = "";
        if (bytes != null && bytes.length > 0) {
            int length = 16;
            StringBuilder md5Str = new StringBuilder();
            byte value;
            for (int i = 0; i < length; ++i) {
                value = bytes[i];
                // Masking with 15 after the unsigned shift keeps only the high nibble, so a
                // negative byte such as -1 (0xff) gives index 15 here and 15 on the next line,
                // producing "ff".
                md5Str.append(hexDigits[value >>> 4 & 15]);
                md5Str.append(hexDigits[value & 15]);
            }
            md5 = md5Str.toString();
        }
        return md5;
    }

    /**
     * A cached APK whose stored URL matches response.apkUrl is installed without downloading
     * again; otherwise a foreground download starts.
     */
    static void startUpdate(Context context, UpdateResponse response, Messenger handler) {
        if (isUpdateFileCached(context, response.apkUrl)) {
            installApk(context, getUpdateApkFile(context).getAbsolutePath());
        } else {
            startDownload(context, response, handler, false);
        }
    }

    /**
     * The Messenger, when given, is used instead of any listener. Without one, the manager's
     * callback is preferred and DefaultDownloadListener is the fallback.
     */
    static void startDownload(Context context, UpdateResponse response, Messenger handler, boolean isBackground) {
        UpdateDownloader downloader = new UpdateDownloader(context, response);
        if (handler == null) {
            if (UpdateManager.getInstance().getCallback() != null) {
                downloader.setListener(UpdateManager.getInstance().getCallback());
            } else {
                downloader.setListener(new DefaultDownloadListener(context));
            }
        } else {
            downloader.setMessenger(handler);
        }
        downloader.startDownload(isBackground);
    }

    /**
     * Always posts to the main looper's queue, so the runnable runs later even when the caller is
     * already on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Resolves to <filesDir>/apk; this must be the same directory that saveDataToFile and
     * getUpdateApkFile use for the cache check to find the file.
     */
    static String getApkDirectory(Context context) {
        return getFilesDirPath() + File.separator + "apk";
    }

    public static void installApk(Context context, String apkPath) {
        File appFile = new File(apkPath);
        // A missing file shows a toast and returns without starting the installer.
        if (appFile == null || !appFile.exists()) {
            Toast.makeText(context, "文件下载失败，请稍候重试", Toast.LENGTH_SHORT).show();
            return;
        }

        UpdateUtil.makeWorldReadable(appFile);
        Uri uri = Uri.fromFile(appFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 给目标应用一个临时授权
            Uri contentUri = FileProvider.getUriForFile(
                    context, context.getPackageName() + ".wdupdate.fileprovider", new File(appFile.getPath()));
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
        } else { //版本在7.0以下可以直接通过uri访问
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    /**
     * Returns "unknown" when the package info cannot be found.
     */
    public static final String getAppVersionName(Context context) {
        String appVersionName = "unknown";
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("error", "obtain app version error: " + e);
        }
        return appVersionName;
    }

    /**
     * 返回两个配置中版本号较大的一个
     */
    public static UpdateResponse pickNewerResponse(UpdateResponse response1, UpdateResponse response2) {
        String versionName1 = response1.versionName;
        String versionName2 = response2.versionName;
        //有一方不为空，取不为空的另外一方
        if (TextUtils.isEmpty(versionName1) && !TextUtils.isEmpty(versionName2)) {
            return response2;
        } else if (!TextUtils.isEmpty(versionName1) && TextUtils.isEmpty(versionName2)) {
            return response1;
        } else if (TextUtils.isEmpty(versionName1) && TextUtils.isEmpty(versionName2)) {
            return response1;
        }
        //都不为空，进行版本比较
        String tempNewVersion[] = versionName1.split("\\.");
        String tempOldVersion[] = versionName2.split("\\.");

        UpdateResponse newerResponse = null;
        // The loop runs over response1's segment count. A segment that fails to parse or has no
        // counterpart is logged and skipped, and if nothing decides, response1 is returned.
        for (int i = 0; i < tempNewVersion.length; i++) {
            try {
                if (Integer.parseInt(tempNewVersion[i]) == Integer.parseInt(tempOldVersion[i])) {
                    if (i == tempNewVersion.length - 1) {
                        newerResponse = response2;
                    }
                    continue;
                }
                newerResponse = Integer.parseInt(tempNewVersion[i]) > Integer.parseInt(tempOldVersion[i]) ? response1 : response2;
                break;
            } catch (Exception e) {
                Log.e("UpdateUtil", "" + e.getMessage());
            }
        }
        if (newerResponse != null) {
            return newerResponse;
        }
        return response1;
    }

    /**
     * 判断 newVersion版本是否比 oldVersion版本大
     */
    public static boolean isVersionGreater(String newVersion, String oldVersion) {
        boolean isGreater = false;
        if (!TextUtils.isEmpty(newVersion) && !TextUtils.isEmpty(oldVersion)) {
            String tempNewVersion[] = newVersion.split("\\.");
            String tempOldVersion[] = oldVersion.split("\\.");

            int minIndex = 0;
            // Skips the leading segments that are textually identical. Because equality is a
            // string comparison, "01" and "1" count as different here.
            while (minIndex < tempNewVersion.length
                    && minIndex < tempOldVersion.length
                    && tempNewVersion[minIndex].equals(tempOldVersion[minIndex])) {
                minIndex++;
            }

            // When one version is a prefix of the other, the longer one is greater: "1.2.1" vs
            // "1.2" gives true, and identical versions give false.
            if (minIndex >= tempNewVersion.length || minIndex >= tempOldVersion.length) {
                //一方是另一方的前缀，段数多的版本更大
                if (tempNewVersion.length > tempOldVersion.length) {
                    isGreater = true;
                }
            } else {
                // 非数字的段（如 debug、beta 后缀）无法比较，视为不更大
                try {
                    // Compares the first differing segment as integers. "1.2.10" vs "1.2.9"
                    // compares 10 with 9 and gives true.
                    isGreater = Integer.valueOf(tempNewVersion[minIndex]).compareTo(Integer.valueOf(tempOldVersion[minIndex])) > 0;
                } catch (NumberFormatException e) {
                    Log.e("UpdateUtil", "" + e.getMessage());
                }
            }
        }
        return isGreater;
    }

    /**
     * 数据上报
     */
    public static void reportEvent(String pageName, String actionName, String actName, String updateType, String
            originApkUrl, String apkUrl, String apkGetTime, String sdkVersion, String msg) {
        if (!UpdateManager.getInstance().isStatsDisabled()) {
            // UT
            WDUT.commitEvent(buildStatEvent(pageName, actionName, actName, updateType, originApkUrl, apkUrl,
                    apkGetTime, sdkVersion, msg));
        }
    }

    /**
     * Builds the event with a fixed event id and the "WdUpdate" category. Each argument becomes a
     * named parameter, and a null value is stored as null in the HashMap.
     */
    private static UtEvent.Builder buildStatEvent(String pageName, String actionName, String actName,
                                                  String updateType, String originApkUrl, String apkUrl, String apkGetTime,
                                                  String sdkVersion, String msg) {
        UtEvent.Builder stateEvent = new UtEvent.Builder().setPage(pageName).
                setAction(actionName).
                setLabel(actName).
                setEventId(3113).
                setCategory("WdUpdate");

        HashMap<String, String> params = new HashMap<>();
        params.put("updateType", updateType);
        params.put("originalApkUrl", originApkUrl);
        params.put("apkUrl", apkUrl);
        params.put("apkGetTime", apkGetTime);
        params.put("sdkVersion", sdkVersion);
        params.put("errorMsg", msg);

        stateEvent.setParams(params);

        return stateEvent;
    }

    /**
     * 判断是否为wifi网络
     */
    public static boolean isWifiConnected() {
        // Takes its Context from ImageComponent's singleton rather than from UpdateManager, so
        // that component must already have a context.
        ConnectivityManager manager = (ConnectivityManager) ImageComponent.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // False when there is no active network; only a connection of TYPE_WIFI counts, so mobile
        // or other network types return false.
        return activeNetwork != null &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getScreenHeight(Activity activity) {
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static void makeWorldReadable(File file) {
        // Launches chmod 755 as a separate process without waiting for it, so the permission
        // change may not have taken effect when this method returns. Failures to start it are only
        // printed.
        String command = "chmod 755 " + file.getAbsolutePath();
        try {
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
