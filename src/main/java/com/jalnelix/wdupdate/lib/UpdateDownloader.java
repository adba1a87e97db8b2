/*
 * Downloads the update APK for one UpdateResponse into the library's APK directory as update.apk.
 * startDownload runs checks and records the URL in a static set shared by all instances, which
 * refuses a second concurrent download of it. It then streams the body on a new thread, appending
 * each chunk to the file. Start, progress and finish are each reported twice: to the optional
 * DownloadListener and as a Message to the optional Messenger. The MD5 is verified when both sides
 * have one, a derived backup URL is tried once on HTTP 404, and the outcome and duration go to
 * UpdateUtil.reportEvent.
 */
package com.jalnelix.wdupdate.lib;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateDownloader {
    protected Context context;
    private Messenger messenger;
    private UpdateResponse response;
    private DownloadListener listener;
    private String apkUrl;
    /**
     * Null until a 404 on the primary URL; once set, getDownloadUrl returns it instead of apkUrl.
     */
    private String backupUrl;

    /**
     * URLs with a download in progress. An entry is added on start and removed on success or
     * failure, and it blocks a second start of the same URL.
     */
    private static Set<String> downloadingUrls = new HashSet<String>();

    public UpdateDownloader(Context context, UpdateResponse response) {
        this.context = context;
        this.response = response;
        this.apkUrl = response.apkUrl;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * isBackground only controls the preparing toast; the checks and the download itself are the
     * same either way.
     */
    public void startDownload(boolean isBackground) {
        if (checkPrecondition()) {
            downloadingUrls.add(getDownloadUrl());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The timing covers the whole synchronous download, including the MD5 check,
                    // and is reported in milliseconds alongside a success flag of "1" or "0".
                    long startTime = System.currentTimeMillis();
                    DownloadResult result = download(getDownloadUrl());
                    long spentTime = System.currentTimeMillis() - startTime;
                    // On the 404 fallback path this first attempt still reports failure, but
                    // getDownloadUrl already returns the backup URL; the retry thread files its
                    // own report.
                    UpdateUtil.reportEvent(response.versionName, String.valueOf(response.getApkSize()), result.isSuccess() ? "1"
                            : "0", String.valueOf(response.getUpdateType()), apkUrl, getDownloadUrl(), String.valueOf(spentTime),
                            "1.3.7", result.getMessage());
                }
            }).start();
            if (!isBackground) {
                UpdateUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getPreparingMessage());
                    }
                });
            }
        }
    }

    private String getDownloadUrl() {
        if (TextUtils.isEmpty(backupUrl)) {
            return apkUrl;
        } else {
            return backupUrl;
        }
    }

    /**
     * 检查下载条件
     */
    private boolean checkPrecondition() {
        // Checks run in order: usable URL, not already downloading, storage mounted, directory
        // created, enough free space. The first failure shows a toast and stops.
        if (TextUtils.isEmpty(getDownloadUrl())) {
            showToast("下载链接无效，升级失败……");
            return false;
        }

        if (downloadingUrls.contains(getDownloadUrl())) {
            showToast("升级文件正在下载……");
            return false;
        }

        if (isSdCardRequired() && !UpdateUtil.isExternalStorageMounted()) {
            showToast("SD卡未准备好，请插入SD卡后重试");
            return false;
        }

        // The APK directory is created if absent, before free space is measured.
        File file = new File(getDownloadDir(context));
        if (!file.exists()) {
            file.mkdirs();
        }
        if (hasLowStorage(context)) {
            showToast("磁盘空间不足，请删除部分文件后重试");
            return false;
        }

        return true;
    }

    private String getDownloadDir(Context context) {
        return UpdateUtil.getApkDirectory(context);
    }

    private boolean isSdCardRequired() {
        // Always true, so the external-storage mount check always applies.
        return true;
    }

    private boolean hasLowStorage(Context context) {
        // Measures the external storage root rather than the APK directory; below 5 * 1024 * 1024
        // = 5,242,880 available bytes the download is refused.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long minStorage = 5 * 1024 * 1024;
        if (blockSize * statFs.getAvailableBlocks() < minStorage) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 执行下载操作，同步下载
     */
    private DownloadResult download(String url) {
        InputStream is = null;
        DownloadResult result = new DownloadResult();
        result.setSuccess(false);
        ByteArrayOutputStream os = null;
        if (!TextUtils.isEmpty(url)) {
            Log.d("DownloadUpdateAPK", "start to download file，url[" + url + "]");
            // Any earlier update.apk is deleted first, so the chunk writes below start from an
            // empty file.
            File apkfile = new File(getDownloadDir(context), "update.apk");
            if(apkfile.exists()){
                apkfile.delete();
            }
            notifyStart();
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Connect, read and write are each limited to 20 s; a stalled transfer fails
                // through the catch block.
                builder.readTimeout(20, TimeUnit.SECONDS);
                builder.writeTimeout(20, TimeUnit.SECONDS);
                builder.connectTimeout(20, TimeUnit.SECONDS);
                OkHttpClient httpClient = null;
                httpClient = builder.build();
                Response response = null;
                response = httpClient.newCall(new Request.Builder().url(url).get().build()).execute();
                if (response != null) {
                    if (response.code() == 200) {
                        ResponseBody entity = response.body();
                        is = entity.byteStream();
                        long fileSize = entity == null ? 0 : entity.contentLength();
                        long total = 0;


                        int bufferSize = 8192;
                        byte[] buffer = new byte[bufferSize];
                        int length = 0;
                        os = new ByteArrayOutputStream();
                        int count = 0;
                        int progress = 0;
                        // Each read of up to 8192 bytes is written to the file at once and the
                        // byte stream is replaced, so memory holds at most one chunk.
                        while ((length = is.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                            UpdateUtil.saveDataToFile(getDownloadDir(context), "update.apk",
                                    os.toByteArray(), true);
                            os.close();
                            os = new ByteArrayOutputStream();
                            total += length;
                            // Progress is computed on the 1st, 51st, 101st ... chunk and is sent
                            // only when the percentage has changed. Example: with a fileSize of
                            // 10,000,000 and 51 full chunks, total is 417,792, giving (int) 4.17 =
                            // 4.
                            if (count++ % 50 == 0) {
                                int tmp = (int) ((float) total * 100 / (float) fileSize);
                                if (tmp != progress) {
                                    progress = tmp;
                                    notifyProgress(progress);
                                }
                            }
                        } //end of while
                        byte[] data = os.toByteArray();
                        if (data.length > 0) {
                            UpdateUtil.saveDataToFile(getDownloadDir(context), "update.apk",
                                    data, true);
                        }

                        String computeMd5 = UpdateUtil.computeMd5(new File(getDownloadDir(context), "update.apk"));
                        // The MD5 check is skipped when either the computed or the expected digest
                        // is empty. A mismatch shows a toast and throws, sending control to the
                        // catch block, which deletes the file and reports failure.
                        if (!TextUtils.isEmpty(computeMd5)) {
                            if (!TextUtils.isEmpty(this.response.getMd5())) {
                                if (!computeMd5.equals(this.response.getMd5())) {
                                    UpdateUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UpdateDownloader.this.showToast("文件损坏，请稍候重新下载");
                                        }
                                    });
                                    throw new Exception("MD5 校验失败,下发md5:" + this.response.getMd5() + ",实际文件md5:" + computeMd5);

                                }
                            }
                        }
                        // This is the only path that sets success; every other exit keeps the
                        // default false.
                        notifySuccess();
                        UpdateUtil.saveUpdateFileUrl(context, url);
                        result.setSuccess(true);
                    }else if(response.code() == 404){
                        if(TextUtils.isEmpty(backupUrl)){
                            result.setMessage("response code：" + response.code());
                            backupUrl = getBackupUrl(url);
                            if(TextUtils.isEmpty(backupUrl)){
                                notifyFailure();
                                return result;
                            }
                            // Removed here because notifySuccess and notifyFailure clear
                            // getDownloadUrl, which is now the backup URL; without this the
                            // primary URL would stay marked as downloading.
                            downloadingUrls.remove(url);
                            startDownload(false);
                            return result;
                        }else{
                            result.setMessage("response code：" + response.code());
                            notifyFailure();
                            return result;
                        }
                    }else {
                        result.setMessage("response code：" + response.code());
                        notifyFailure();
                        Log.e("DownloadUpdateAPK", "download apk[" + url + "] error，response code："
                                + response.code());
                        return result;
                    }
                } else {
                    Log.e("DownloadUpdateAPK", "http entity is null, request:" + url);
                    result.setMessage("http entity is null");
                    notifyFailure();
                    return result;
                }
            } catch (Exception e) {
                // Network errors, timeouts and the MD5 mismatch all end here: the partial file is
                // removed, failure is sent, and a retry toast is posted to the main thread.
                result.setMessage(e.getMessage());
                Log.e("DownloadUpdateAPK", "download apk file error,msg : " + e);
                File file = new File(getDownloadDir(context), "update.apk");
                if (file.exists()) {
                    file.delete();
                }
                notifyFailure();
                UpdateUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("升级失败，请稍候重试");
                    }
                });
                return result;
            } finally {
                // Streams are closed on every exit, including the early returns above; errors
                // while closing are ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Reached after a successful download, and also for an empty url, which returns failure
        // without any start or finish notification.
        return result;
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
        // Messages use what 0 for start, 1 for progress with arg1 as the percent, and 2 for finish
        // with arg1 set to 200 or 500 and obj holding the APK path.
        Message msg = new Message();
        msg.what = 0;
        sendMessage(msg);
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = progress;
        sendMessage(msg);
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onFinish(200, getDownloadDir(context) + File.separator + "update.apk");
        }
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 200;
        msg.obj = getDownloadDir(context) + File.separator + "update.apk";
        sendMessage(msg);
        // Frees the URL so that a later startDownload for it passes the duplicate check.
        downloadingUrls.remove(getDownloadUrl());
        Log.d("DownloadUpdateAPK", "download complete，url：" + getDownloadUrl());
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onFinish(500, getDownloadDir(context) + File.separator + "update.apk");
        }
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 500;
        msg.obj = getDownloadDir(context) + File.separator + "update.apk";
        sendMessage(msg);
        downloadingUrls.remove(getDownloadUrl());
        Log.d("DownloadUpdateAPK", "download complete，url：" + getDownloadUrl());
    }

    private void sendMessage(Message msg) {
        try {
            // A missing Messenger is skipped, and a failed send, such as one to a receiver that no
            // longer exists, is only logged, so it never aborts the download.
            if (messenger != null && msg != null) {
                messenger.send(msg);
            }
        } catch (Exception e) {
            Log.e("DownloadUpdateAPK", "send remote message error,msg: " + e);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private String getPreparingMessage() {
        return "正准备下载升级包……";
    }

    /**
     * 根据主url获得备份url
     */
    private String getBackupUrl(String url) {
        // Derives a backup URL by keeping all but the last 9 characters of url and appending a
        // fixed 9-character suffix, chosen by which marker text the URL contains. Unmatched URLs
        // give an empty string, which the 404 path treats as having no backup. Example: a
        // 40-character URL keeps its first 31 characters.
        String backupUrl = "";
        if (url.contains("com.geili.fenvolin")) {
            int position = url.length() - 9;
            backupUrl = url.substring(0, position) + "1018x.apk";
        } else if (url.contains("com.fenvolin.qualator.buyer")) {
            int position = url.length() - 9;
            backupUrl = url.substring(0, position) + "1000n.apk";
        } else if (url.contains("com.chunfen.brand5")) {
            int position = url.length() - 9;
            backupUrl = url.substring(0, position) + "1000a.apk";
        } else if (url.contains("com.chunfen.brand5")) {
            int position = url.length() - 9;
            backupUrl = url.substring(0, position) + "1000j.apk";
        }

        return backupUrl;
    }
}
