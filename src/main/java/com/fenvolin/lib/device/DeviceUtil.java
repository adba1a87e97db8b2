/*
 * Static device helpers: two global flags for which identifier form is used, the choice of storage
 * root, and the Android ID.
 */
package com.fenvolin.lib.device;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

/**
 * 设备相关的配置和信息
 */
public class DeviceUtil {

    /**
     * 上报 secondarySuid 而不是 suid
     */
    public static boolean useSecondarySuid = false;

    /**
     * 缓存 suidTag 而不是 suid
     */
    public static boolean useSuidTag = false;

    /**
     * 存放设备信息标记的根目录：外部存储可用时用外部存储，否则用应用的文件目录
     */
    public static String getRootDir(Context context) {
        // getExternalFilesDir can still return null, so both unmounted storage and a null result
        // fall back to internal files.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes an empty string so callers can store or concatenate it directly.
        return id == null ? "" : id;
    }
}
