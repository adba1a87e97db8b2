/*
 * Keeps a splash image and its display settings in line with a remote config and serves them to
 * the splash view. fetchConfig runs only in the app's main process. A non-empty result is kept in
 * cachedConfig and its first entry is applied, while an empty list deletes the cached file and
 * resets the preferences. The image is downloaded to one fixed file under the app files directory.
 * Settings go to SplashPrefs only when that file already matches the URL or a download succeeds.
 * loadSplashBitmap later checks the display window against a corrected server time and decodes the
 * file, starting a new download when decoding gives nothing.
 */
package com.jalnelix.android.lib.splash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.fenvolin.download.DownloadCallback;
import com.fenvolin.download.DownloadManager;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.splash.vap.api.VGateService;
import com.jalnelix.android.lib.splash.vap.api.model.SplashConfigResult;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.network.vap.core.VapCore;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashManager {
    private static Logger logger = LoggerFactory.create("splash");

    /**
     * Last non-empty config from the server. The download callback reads it to save settings, so
     * it is null until a fetch succeeds in this process.
     */
    private static SplashConfigResult cachedConfig;

    public static void fetchConfig(final Context context, String themeCode) {

        if (isMainProcess(context)) {
            VGateService service = VapCore.getInstance().createService(VGateService.class);

            VGateService.SplashConfigRequest request = new VGateService.SplashConfigRequest();
            request.setThemeCode(themeCode);
            service.fetchSplashConfig(request, new ResultCallback<SplashConfigResult>() {
                @Override
                public void onSuccess(SplashConfigResult res) {
                    // A null result or a null list changes nothing; only a present but empty list
                    // clears the cache.
                    if (res != null && res.getData() != null) {
                        if (res.getData().size() > 0) {
                            cachedConfig = res;

                            applyConfig(res.getData().get(0), context);

                            logger.debug("obtain splash config success:[" + res.getData().toString() + "]");
                        } else {
                            clearCache(context);
                        }
                    }
                }

                @Override
                public void onFailure(Status status) {
                    logger.error("obtain splash config error:" + status.toString());
                }
            });
        }

    }

    /**
     * Resets every key to an empty string or -1, which the readers treat as absent. A -1 stand
     * time makes the view skip at once.
     */
    private static void clearCache(Context context) {
        File cacheImage = new File(getImagePath(context));
        if (cacheImage.exists()) {
            cacheImage.delete();
        }

        SplashPrefs.putString(context, "splash_img_url", "");
        SplashPrefs.putString(context, "splash_jump_url", "");
        SplashPrefs.putInt(context, "splash_stand_time", -1);
        SplashPrefs.putLong(context, "splash_start_time", -1);
        SplashPrefs.putLong(context, "splash_end_time", -1);
        SplashPrefs.putLong(context, "currentTime", -1);
        SplashPrefs.putLong(context, "localTime", -1);
    }

    /**
     * An empty image URL leaves the old file and settings in place. Settings are saved right away
     * only when the file exists and its URL matches the saved one; otherwise they wait for the
     * download callback.
     */
    private static void applyConfig(SplashConfigResult.SplashConfigData config, Context context) {
        File cacheImage = new File(getImagePath(context));
        String oldImgUrl = SplashPrefs.getString(context, "splash_img_url");

        String newImgUrl = config.getScreenImg();
        if (!TextUtils.isEmpty(newImgUrl)) {
            if (cacheImage.exists() && newImgUrl.equals(oldImgUrl)) {
                saveConfig(context, cachedConfig.getData().get(0));
            } else {
                //download the new image
                downloadImage(context, newImgUrl);
            }
        }
    }

    private static void saveConfig(final Context context, SplashConfigResult.SplashConfigData config) {
        if (config != null) {
            SplashPrefs.putString(context, "splash_img_url", config.getScreenImg());
            SplashPrefs.putString(context, "splash_jump_url", config.getScreenUrl());
            SplashPrefs.putInt(context, "splash_stand_time", parseIntOrDefault(config.getScreenSecond()));
            SplashPrefs.putLong(context, "splash_start_time", parseLongOrDefault(config.getStartTime()));
            SplashPrefs.putLong(context, "splash_end_time", parseLongOrDefault(config.getEndTime()));
            SplashPrefs.putLong(context, "currentTime", parseLongOrDefault(config.getCurrentTime()));
            SplashPrefs.putLong(context, "localTime", System.currentTimeMillis());
        }
    }

    /**
     * Returns -1 for null, empty or non-numeric text, the same value clearCache uses for an absent
     * setting.
     */
    private static int parseIntOrDefault(String time) {
        int res = -1;
        if (time != null && time.length() > 0) {
            try {
                res = Integer.parseInt(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    private static long parseLongOrDefault(String time) {
        long res = -1;
        if (time != null && time.length() > 0) {
            try {
                res = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public static String getJumpUrl(final Context context) {
        return SplashPrefs.getString(context, "splash_jump_url");
    }

    public static int getStandTime(final Context context) {
        return SplashPrefs.getInt(context, "splash_stand_time", -1);
    }

    /**
     * Returns null without downloading when the corrected time falls outside the start/end window.
     * It also returns null when the stand time is not positive or no URL is saved.
     */
    public static Bitmap loadSplashBitmap(final Context context) {
        Bitmap result = null;

        long startTime = SplashPrefs.getLong(context, "splash_start_time", -1);
        long endTime = SplashPrefs.getLong(context, "splash_end_time", -1);
        long cacheLocalTime = SplashPrefs.getLong(context, "localTime", -1);
        long currentTime = SplashPrefs.getLong(context, "currentTime", -1);
        long localNow = System.currentTimeMillis();
        // server time at save, shifted by the local time elapsed since then
        long currentFixedTime = currentTime + localNow - cacheLocalTime;

        // Example: saved server time 10000, saved local time 4000 and local now 7000 give 10000 +
        // 7000 - 4000 = 13000. With a window of 12000 to 15000 the image is shown. The window is
        // checked only when both bounds are positive.
        if (startTime > 0 && endTime > 0 && (currentFixedTime < startTime ||
                currentFixedTime > endTime)) {
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            logger.error("splash expired, startTime:" + f.format(new Date(startTime)) +
                    ",endTime:" + f.format(new Date(endTime)) +
                    ",currentTime:" + f.format(new Date(System.currentTimeMillis())));
            return result;
        }

        int standTime = SplashPrefs.getInt(context, "splash_stand_time", -1);
        if (standTime > 0) {
            String url = SplashPrefs.getString(context, "splash_img_url");
            if (!TextUtils.isEmpty(url)) {
                File f = new File(getImagePath(context));
                if (f.exists()) {
                    result = decodeBitmap(f);
                }

                // A missing or undecodable file starts a fresh download to the same path, so a
                // later launch can show the image; this call still returns null.
                if (result == null) {
                    //download the image again
                    downloadImage(context, url);
                }
            }
        }
        return result;
    }

    private static void downloadImage(final Context context, final String url) {
        download(url, getImagePath(context), context);
    }

    /**
     * On success the first entry of the current config is saved, which records the URL that now
     * matches the file. A failure leaves the old settings as they were.
     */
    private static void download(String url, String path, final Context context) {
        DownloadManager.getInstance().download(url, path, new DownloadCallback() {
            @Override
            public void onResult(boolean success, String path_) {
                if (success) {
                    if (cachedConfig != null) {
                        saveConfig(context, cachedConfig.getData().get(0));
                    }
                    logger.info("download success! path is " + path_);
                } else {
                    logger.info("download fail!");
                }
            }
        });
    }

    /**
     * Decoding errors, including running out of memory, give null rather than an exception.
     */
    private static Bitmap decodeBitmap(File file) {
        try {
            if (file != null && file.exists()) {
                return BitmapFactory.decodeFile(file.getPath());
            }
        } catch (Exception | OutOfMemoryError e) {
            //Ignored.
        }

        return null;
    }

    private static String getImagePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "second";
    }

    /**
     * Starts at true. If the lookup throws, for example when no process matches and getProcessName
     * returns null, the result stays true.
     */
    private static boolean isMainProcess(final Context context) {
        boolean result = true;
        try {
            result = getProcessName(context).equals(context.getPackageName());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Scans the running processes for this pid. A null entry ends the scan with an empty name.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo ps : am.getRunningAppProcesses()) {
            if (ps == null) {
                return "";
            }
            if (ps.pid == pid) {
                return ps.processName;
            }
        }
        return null;
    }
}
