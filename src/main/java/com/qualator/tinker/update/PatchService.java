/*
 * Downloads, verifies and installs a hot patch on an IntentService worker, then records the result
 * and reports it. startDownload packs a Patch into an intent. onHandleIntent calls applyPatch,
 * which takes these steps in order: the already-patched check, the disabled-flag and space checks,
 * download or reuse of a cached file, MD5 and signature checks, and diffing against the installed
 * APK. Native libraries are then copied and dex files optimized, after which the patch metadata
 * and CRCs are saved. Any failure deletes the work directory or file and sends a failure report
 * through PatchReporter. The static downloading flag drops requests that arrive while a run is in
 * progress.
 */
package com.qualator.tinker.update;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;

import com.jalnelix.tinker.TinkerPatchDirs;
import com.jalnelix.tinker.TinkerPatchStore;
import com.jalnelix.tinker.TinkerScanner;
import com.jalnelix.tinker.log.TinkerLog;
import com.jalnelix.tinker.broadcast.TinkerBroadcastReceiver;
import com.jalnelix.tinker.result.PatchResult;
import com.jalnelix.tinker.checksum.FileCrc;
import com.qualator.tinker.apply.PatchApplier;
import com.qualator.tinker.common.config.PatchConfig;
import com.qualator.tinker.common.file.FileUtils;

import dalvik.system.DexFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * 补丁更新服务
 */
public class PatchService extends IntentService {
    /**
     * Also passed to super in the constructor, where IntentService uses it as the worker thread
     * name.
     */
    private static final String TAG = "Tinker.PatchService";
    /**
     * Static, so it outlives any one service instance in the process; set and cleared only around
     * applyPatch in onHandleIntent.
     */
    private static boolean downloading = false;

    /**
     * 启动下载补丁更新服务
     *
     * @param context
     * @param patch
     */
    public static void startDownload(Context context, Patch patch) {
        // The cast means Patch must implement Parcelable, or this throws ClassCastException before
        // the service is started.
        Intent intent = new Intent(context, PatchService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_PATCH, (Parcelable) patch);
        context.startService(intent);
    }

    /**
     * 是否在更新
     *
     * @param context
     * @return
     */
    public static boolean isPatching(Context context) {
        // Scans every running service the system reports and returns true as soon as one has this
        // class's name; an empty list returns false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos.size() > 0) {
            for (int i = 0; i < runningServiceInfos.size(); i++) {
                if (runningServiceInfos.get(i).service.getClassName().equals(PatchService.class.getName())) {
                    TinkerLog.warn(TAG, "isPatching ignore current request");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 下载Patch服务
     */
    private static final String ACTION_DOWNLOAD = "com.qualator.patch.service.action.download";

    /**
     * Key under which startDownload stores the Patch and onHandleIntent reads it back.
     */
    private static final String EXTRA_PATCH = "com.qualator.patch.service.extra.patch";

    public PatchService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any intent is handled, so the foreground notification (id 10000) is up for
        // the whole download.
        TinkerLog.info(TAG, "PatchService onCreate");
        //让当前服务成为一个前台服务
        startForeground(10000, new Notification());
        //执行后台Service
        Intent intent = new Intent(this, PatchHideService.class);
        // startService returns null when the named service cannot be found, and only in that case
        // is the foreground state dropped together with its notification.
        Intent ret = startService(intent);
        if (ret == null) {
            //如果执行失败就移除前台显示
            stopForeground(true);
        }
    }

    /**
     * IntentService的回调方法，在该方法里进行补丁下载
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        TinkerLog.info(TAG, "PatchService onHandleIntent");
        // A null intent is ignored without touching the downloading flag.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        TinkerLog.info(TAG, "action:" + action);
        if (ACTION_DOWNLOAD.equals(action)) {
            final Patch data = (Patch) intent.getParcelableExtra(EXTRA_PATCH);
            TinkerLog.info(TAG, "param:" + data);
            // While a previous run still has the flag set, this request is logged and dropped
            // rather than queued again.
            if (downloading) {
                TinkerLog.info(TAG, "downloading. ignore:" + data);
                return;
            }
            downloading = true;
            long start = System.currentTimeMillis();
            applyPatch(data);
            long cost = System.currentTimeMillis() - start;
            TinkerLog.warn(TAG, "patch spend time: " + cost + " ms");
            downloading = false;
        } else {
            TinkerLog.info(TAG, "other param");
        }
    }

    /**
     * Example: app versionName "2.1.0", patch version 3 and md5 "abc" give "2.1.0_3_abc.apk", so a
     * new app version or patch never matches an older cached file.
     */
    public String buildPatchFileName(Patch patch) {
        String ver = AppVersion.getVersionName(this);
        return String.format("%s_%s_%s.apk", ver, patch.version, patch.md5);
    }

    /**
     * 应用补丁更新
     *
     * @param patch
     */
    private void applyPatch(Patch patch) {
        //记录开始时间，用于上报整个补丁流程的耗时
        long start = System.currentTimeMillis();
        // start is taken before this check so that every report measures the whole flow.
        if (patch == null) {
            TinkerLog.info(TAG, "patch == null");
            return;
        }
        // The patch counts as already applied only if all of these hold: the stored patch version
        // is not -1 and equals patch.version, the stored MD5 is non-empty and equal, and the saved
        // app versionName is non-empty and equals the current one.
        final String oldVersion = TinkerPatchStore.getSavedVersion(this);
        final String newVersion = AppVersion.getVersionName(this);
        //patch版本号
        final int oldPatchVersion = TinkerPatchStore.getPatchVersion(this);
        //patch MD5
        final String patchMD5 = TinkerPatchStore.getPatchMd5(this);
        //检测是否是同一版本的补丁
        if (oldPatchVersion != -1 && oldPatchVersion == patch.version
                && !TextUtils.isEmpty(patchMD5) && TextUtils.equals(patchMD5, patch.md5)
                && !TextUtils.isEmpty(oldVersion) && TextUtils.equals(oldVersion, newVersion)) {
            TinkerLog.info(TAG, "already patched");
            return;
        }
        //检测内存
        final int startMemory = new MemoryMonitor(this).getUsedMemory();
        // This baseline is passed to every report below, success or failure.
        TinkerLog.info(TAG, "start memory:" + startMemory);
        //条件判断
        if (TinkerPatchStore.isPatchDisabled(this)) {
            // When the disabled flag is set, nothing is downloaded and only a failure report is
            // sent.
            PatchReporter.report(this, false, patch.version, start, startMemory, "patch is disabled oom happend");
        } else if (!hasEnoughSpace(this)) {
            PatchReporter.report(this, false, patch.version, start, startMemory, "memory or storage is too small give up");
        } else {//主要逻辑处理
            //创建补丁存储目录
            TinkerPatchDirs.createDirs(this);
            //获取补丁真实存储目录
            File patchDir = TinkerPatchDirs.getPatchDir(this, false);
            //获取补丁临时文件存储目录
            File tempPatchPathDir = TinkerPatchDirs.getTempDir(this, false);
            //拼接补丁临时文件名
            final File patchFile = new File(tempPatchPathDir, buildPatchFileName(patch));

            // Makes sure the temp directory exists before clearOldPatches lists its contents.
            FileUtils.ensureDir(patchFile.getParentFile());

            //清除补丁临时目录下的原有补丁
            if (!clearOldPatches(patchFile)) {
                // Reached when the target file does not exist yet, so it has to be downloaded.
                long downloadStart = System.currentTimeMillis();
                //开始下载来自服务器的更新补丁
                final boolean downloadResult = downloadPatch(patch.url, patchFile);
                long downloadCost = System.currentTimeMillis() - downloadStart;
                TinkerLog.warn(TAG, "download result: " + downloadResult + " time spend:" + downloadCost);
                //如果下载补丁为失败
                if (!downloadResult) {
                    //删除下载的补丁
                    boolean deleteSuccess = FileUtils.deleteFile(patchFile);
                    // A failed download may leave a partial file; it is deleted so a later run
                    // does not reuse it as history.
                    if (!deleteSuccess) {
                        TinkerLog.warn(TAG, "delete file failed because download");
                    } else {
                        TinkerLog.warn(TAG, "delete file success because download");
                    }
                    PatchReporter.report(this, false, patch.version, start, startMemory, "download fail");
                    return;
                }
            } else {
                // The file from an earlier run is reused, but it still goes through the MD5 and
                // signature checks below.
                TinkerLog.warn(TAG, "patch file exist using history:" + patchFile.getAbsolutePath());
            }
            //校验补丁MD5值
            long verifyMD5Start = System.currentTimeMillis();
            // Runs for both fresh and reused files; on a mismatch the file is deleted so the next
            // run downloads it again.
            final boolean verifyMD5 = PatchVerifier.verifyMd5(patchFile, patch.md5);
            long verifyMD5Cost = System.currentTimeMillis() - verifyMD5Start;
            TinkerLog.warn(TAG, "verifyMD5 result:" + verifyMD5 + " time spend:" + verifyMD5Cost);
            //如果MD5校验失败
            if (!verifyMD5) {
                //删除补丁
                if (!FileUtils.deleteFile(patchFile)) {
                    TinkerLog.warn(TAG, "delete file failed because md5");
                } else {
                    TinkerLog.warn(TAG, "delete file success because md5");
                }
                //上报错误并退出
                PatchReporter.report(this, false, patch.version, start, startMemory, "md5 check fail");
                return;
            }
            //校验补丁签名
            long verifySignStart = System.currentTimeMillis();
            // Checked after MD5, so that only a file with the expected contents is inspected for
            // its signature.
            boolean verifySignature = PatchVerifier.verifySignature(this, patchFile);
            long verifySignCost = System.currentTimeMillis() - verifySignStart;
            TinkerLog.warn(TAG, "verifySign result:" + verifySignature + " time spend:" + verifySignCost);
            if (!verifySignature) {
                //删除补丁
                if (!FileUtils.deleteFile(patchFile)) {
                    TinkerLog.warn(TAG, "delete file failed because sign");
                } else {
                    TinkerLog.warn(TAG, "delete file success because sign");
                }
                //上报错误并退出
                PatchReporter.report(this, false, patch.version, start, startMemory, "sign check fail");
                return;
            }
            //更新应用
            //获取当前应用的apk存储路径
            String oldApkPath = getApplicationContext().getApplicationInfo().sourceDir;
            // The installed APK is the base the patch is applied to; the rebuilt result is written
            // to tinker.apk in the patch directory.
            File oldApk = new File(oldApkPath);
            //获取应用的新版本
            File newApk = new File(patchDir, "tinker.apk");
            long applyStart = System.currentTimeMillis();
            //补丁应用(apk对比)结果
            PatchResult patchResult = PatchApplier.apply(oldApk, newApk, patchFile, PatchConfig.DEFAULT);
            long applyCost = System.currentTimeMillis() - applyStart;
            TinkerLog.warn(TAG, "applyPatch result:" + patchResult + " time spend:" + applyCost);
            // A null result and an isSuccess of false both go to the else branch at the end, which
            // clears the patch directory.
            if (patchResult != null && (Boolean) patchResult.isSuccess()) {
                //如果更新失败
                if (!newApk.exists()) {
                    TinkerLog.warn(TAG, "newApk not exist cleanAll");
                    // Called with true wherever the log reports cleanAll; the patch reported
                    // success but produced no output file.
                    TinkerPatchDirs.getPatchDir(this, true);
                } else {
                    // The scan decides which of the following steps run: copying native libraries,
                    // dexopt, and collecting CRCs.
                    long scanResStart = System.currentTimeMillis();
                    //获取补丁更新结果信息
                    TinkerScanner.APK scanResult = TinkerScanner.scanApk(newApk);
                    long scanResCost = System.currentTimeMillis() - scanResStart;
                    TinkerLog.warn(TAG, "scan result:" + scanResult + " time spend:" + scanResCost);
                    //根据更新结果做不同处理
                    if (scanResult == null) {
                        TinkerLog.warn(TAG, "scan result == null ");
                        PatchReporter.report(this, false, patch.version, start, startMemory, "scan result fail:" + scanResult);
                    } else if (!scanResult.hasArsc && !scanResult.hasAssets && !scanResult.hasDex && !scanResult.hasManifest
                            && !scanResult.hasResources && !scanResult.hasSo) {
                        // If none of the six content flags is set, there is nothing to install, so
                        // the directory is cleared and a failure is reported.
                        TinkerLog.info(TAG, "newApk not contains any patch cleanAll");
                        TinkerPatchDirs.getPatchDir(this, true);
                        PatchReporter.report(this, false, patch.version, start, startMemory, "no patch need to apply");
                    } else {
                        //处理补丁中包含动态库的情况
                        if (scanResult.hasSo) {
                            File libDir = new File(patchDir, "lib");
                            // Returns without a report if the lib directory is missing and cannot
                            // be created.
                            if (!libDir.exists() && !libDir.mkdirs()) {
                                TinkerLog.warn(TAG, "mkdir failed:" + libDir.getAbsolutePath());
                                return;
                            }
                            long copyLibStart = System.currentTimeMillis();
                            //拷贝动态库
                            final int libsCopied = NativeLibCopier.copyLibs(newApk, libDir, scanResult.supportAbis);
                            long copyLibCost = System.currentTimeMillis() - copyLibStart;
                            TinkerLog.warn(TAG, "copyNativeLibrary result:" + libsCopied + " time spend:" + copyLibCost);
                            //拷贝失败则删除补丁并上报错误退出
                            if (libsCopied < 0) {
                                // A negative return from copyLibs means failure; zero or more lets
                                // the flow continue.
                                TinkerLog.warn(TAG, "copyNativeLibrary fail cleanAll");
                                TinkerPatchDirs.getPatchDir(this, true);
                                PatchReporter.report(this, false, patch.version, start, startMemory, "copyNativeLibrary fail");
                                return;
                            }
                        }
                        //处理补丁中包含dex文件的情况
                        if (scanResult.hasDex) {
                            //获取补丁dex文件目录
                            File dexTempDir = new File(patchDir, "dex");
                            //获取dex优化输出目录
                            File dexDir = TinkerPatchDirs.getDexDir(this, true);
                            // dexOpt reads classes*.dex from patchDir/dex and writes the optimized
                            // output to the dex directory obtained with true.
                            long dexOptStart = System.currentTimeMillis();
                            //dex文件优化(耗时操作)
                            final boolean dexOptResult = dexOpt(dexTempDir, dexDir);
                            long dexOptCost = System.currentTimeMillis() - dexOptStart;
                            TinkerLog.warn(TAG, "dexOptResult result:" + dexOptResult + " time spend:" + dexOptCost);
                            if (!dexOptResult) {
                                TinkerLog.warn(TAG, "dexopt fail cleanAll");
                                // On failure, both the patch directory and the dex directory are
                                // reset.
                                TinkerPatchDirs.getPatchDir(this, true);
                                TinkerPatchDirs.getDexDir(this, true);
                                PatchReporter.report(this, false, patch.version, start, startMemory, "dex opt fail");
                                return;
                            }
                        }
                        //计算文件CRC校验码
                        long crcStart = System.currentTimeMillis();
                        // Keys are absolute paths and values are CRCs: first the new APK, then any
                        // dex files and .so files found.
                        Map<String, Long> fileCrcs = new HashMap<>();
                        //计算新Apk的Crc校验码
                        long apkCrc = FileCrc.crc(newApk);
                        fileCrcs.put(newApk.getAbsolutePath(), apkCrc);

                        //计算dex文件Crc校验码
                        if (scanResult.hasDex) {
                            File dexTempDir = new File(patchDir, "dex");
                            // Uses the same classes*.dex filter as dexOpt, so the CRCs cover
                            // exactly the files that were optimized.
                            File[] dexFiles = dexTempDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return filename.startsWith("classes") && filename.endsWith(".dex");
                                }
                            });
                            if (dexFiles != null && dexFiles.length != 0) {
                                for (File dexFile : dexFiles) {
                                    long dexCrc = FileCrc.crc(dexFile);
                                    fileCrcs.put(dexFile.getAbsolutePath(), dexCrc);
                                }
                            }
                        }
                        //计算动态库文件Crc校验码
                        if (scanResult.hasSo) {
                            File libTempDir = new File(patchDir, "lib");
                            // listFiles looks one level deep only, so .so files in subdirectories
                            // of lib get no CRC entry.
                            File[] libFiles = libTempDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return filename.endsWith(".so");
                                }
                            });
                            if (libFiles != null && libFiles.length != 0) {
                                for (File libFile : libFiles) {
                                    long soCrc = FileCrc.crc(libFile);
                                    fileCrcs.put(libFile.getAbsolutePath(), soCrc);
                                }
                            }
                        }
                        long crcCost = System.currentTimeMillis() - crcStart;
                        TinkerLog.warn(TAG, "crc time spend:" + crcCost);
                        //保存补丁更新信息
                        long updateStart = System.currentTimeMillis();
                        // Stored info is cleared first, then every field is set, then a single
                        // commit; the directories are finalized and the broadcast sent only after
                        // the commit.
                        TinkerPatchStore.clearPatchInfo(this);
                        TinkerPatchStore.saveFileCrcs(this, fileCrcs);
                        //设置补丁APK文件当前APK信息
                        TinkerPatchStore.saveApkInfo(this, scanResult);
                        // The current versionName saved here is what the already-patched check
                        // compares against on the next run.
                        TinkerPatchStore.saveVersionName(this, AppVersion.getVersionName(this));
                        TinkerPatchStore.setPatchMd5(this, patch.md5);
                        TinkerPatchStore.setPatchVersion(this, patch.version);
                        TinkerPatchStore.commit(this);
                        TinkerPatchDirs.finalizeDirs(this);
                        long updateCost = System.currentTimeMillis() - updateStart;
                        TinkerLog.warn(TAG, "update time spend:" + updateCost);
                        //发出更新成功广播
                        TinkerBroadcastReceiver.sendApplyBroadcast(this);
                        // The success report is sent only on this path, after the commit and the
                        // broadcast.
                        PatchReporter.report(this, true, patch.version, start, startMemory, "apply patch sussess");
                        MemoryMonitor memoryMonitor1 = new MemoryMonitor(this);
                        TinkerLog.info(TAG, "end memory:" + memoryMonitor1.getUsedMemory());
                    }
                }
            } else {
                // Despite the log text, this branch also runs when the result is non-null but
                // isSuccess is false.
                TinkerLog.warn(TAG, "applyPatch result == null cleanAll");
                TinkerPatchDirs.getPatchDir(this, true);
                PatchReporter.report(this, false, patch.version, start, startMemory, "apply patch fail:" + patchResult);
            }
        }
    }

    /**
     * 检查存储空间是否足够
     *
     * @param context
     * @return
     */
    private boolean hasEnoughSpace(Context context) {
        // Both values are in MB: at least 100 MB of storage free under getFilesDir and a memory
        // class of at least 35 MB.
        long availableInternalStorageSize = getAvailableStorageSize(context);
        if (availableInternalStorageSize < 100) { //大于100M
            TinkerLog.warn(TAG, "availableInternalStorageSize:" + availableInternalStorageSize);
            return false;
        }
        long availableMemorySize = getAvailableMemorySize(context);
        if (availableMemorySize < 35) { //大于35M
            TinkerLog.warn(TAG, "availableMemorySize:" + availableMemorySize);
            return false;
        }
        return true;
    }

    /**
     * 获取可用内存大小
     *
     * @param context
     * @return
     */
    public static long getAvailableMemorySize(Context context) {
        long size = 0;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass gives the per-app heap limit in MB, not free memory; an exception
            // leaves 0, which fails the 35 MB check.
            size = manager.getMemoryClass();
            TinkerLog.warn(TAG, "maxMemory =" + size + "M");
        } catch (Exception e) {
            TinkerLog.warn(TAG, e);
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取当前存储可用空间
     *
     * @param context
     * @return
     */
    public static long getAvailableStorageSize(Context context) {
        // Measures the filesystem that holds the app's internal files directory, where the patch
        // directories are assumed to be created.
        File path = context.getFilesDir();
        return getAvailableSize(path);
    }

    /**
     * 获取当前目录可用空间大小
     *
     * @param path
     * @return
     */
    public static long getAvailableSize(File path) {
        long result = 0;
        try {
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            // Multiplying by the long blockSize keeps the product in long range; example: 51200
            // free blocks of 4096 bytes gives 209715200 bytes.
            long blockAvailable = statFs.getAvailableBlocks() * blockSize;
            long blockAll = statFs.getBlockCount() * blockSize;
            TinkerLog.warn(TAG, "availableSize=" + (blockAvailable >> 20) + "M path:" + path.getAbsolutePath());
            TinkerLog.warn(TAG, "blockAllSize=" + (blockAll >> 20) + "M path:" + path.getAbsolutePath());
            // A shift by 20 divides by 1048576, so 209715200 bytes becomes 200 MB; any exception
            // returns 0.
            result = blockAvailable >> 20;
        } catch (Exception e) {
            TinkerLog.warn(TAG, e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除补丁临时目录下除当前补丁以外的文件
     *
     * @param patch
     * @return 当前补丁文件是否已存在
     */
    private boolean clearOldPatches(final File patch) {
        //获取补丁临时目录下的所有文件
        File[] files = patch.getParentFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Every entry except the target patch file is returned, compared by absolute path
                // ignoring case.
                return !file.getAbsolutePath().equalsIgnoreCase(patch.getAbsolutePath());
            }
        });
        TinkerLog.info(TAG, "isPatchExisting files result:" + Arrays.toString(files).replaceAll(",", "、"));

        // Other entries are deleted only when at least two of them are present; a single leftover
        // entry is kept.
        if (files != null && files.length >= 2) {
            for (File f : files) {
                FileUtils.deleteFile(f);
            }
        }
        // True means the target file already exists, and applyPatch then skips the download.
        return patch.exists();
    }

    /**
     * 获取Dex优化后的文件名称
     *
     * @param dexFile
     * @param dexDirFile
     * @return
     */
    private static String getDexOutputPath(File dexFile, File dexDirFile) {
        String dexFilePath;
        // Example: "classes2.jar" becomes "classes2.dex", "classes" becomes "classes.dex", and a
        // name ending in .dex is kept as is.
        String fileName = dexFile.getName();
        //判读文件路径名称
        if (!fileName.endsWith(".dex")) {
            int lastDotIndex = fileName.lastIndexOf(".");
            if (lastDotIndex < 0) {
                fileName += ".dex";
            } else {
                // Capacity is the base name plus the four characters of ".dex".
                StringBuilder sb = new StringBuilder(lastDotIndex + 4);
                sb.append(fileName, 0, lastDotIndex);
                sb.append(".dex");
                fileName = sb.toString();
            }
        }
        File file = new File(dexDirFile, fileName);
        dexFilePath = file.getPath();

        return dexFilePath;
    }

    /**
     * dex文件进行优化
     *
     * @param dexTempDir
     * @param dexDirFile
     * @return dex文件优化结果
     */
    private boolean dexOpt(File dexTempDir, final File dexDirFile) {
        // Returns false for a null directory, for no classes*.dex files, or if the wait is
        // interrupted.
        if (dexTempDir != null) {
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("classes") && name.endsWith(".dex");
                }
            };
            //获取Dex目录下的dex文件
            File[] dexFiles = dexTempDir.listFiles(filenameFilter);
            if (dexFiles != null && dexFiles.length > 0) {
                //创建同步辅助计数
                final CountDownLatch dexOptSignal = new CountDownLatch(dexFiles.length);
                for (final File dexFile : dexFiles) {
                    // Each dex file is handed to PatchExecutor as its own task; only the latch
                    // links the tasks back to this thread.
                    PatchExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            DexFile dexFileInputStream = null;
                            long start = System.currentTimeMillis();
                            // countDown sits in finally so a failing loadDex still releases the
                            // latch; without it, await would block forever.
                            try {
                                //获取dex文件优化路径
                                String outputPathName = getDexOutputPath(dexFile, dexDirFile);
                                //利用DexFile提高Dex的加载和运行速度
                                dexFileInputStream = DexFile.loadDex(dexFile.getAbsolutePath(), outputPathName, 0);
                            } catch (Exception e) {
                                TinkerLog.warn(TAG, e);
                                e.printStackTrace();
                            } finally {
                                //结束流的读写
                                if (dexFileInputStream != null) {
                                    try {
                                        dexFileInputStream.close();
                                    } catch (Exception e) {
                                        TinkerLog.warn(TAG, e);
                                        e.printStackTrace();
                                    }
                                }
                                //同步计数-1(当计数器为0时，被await()的线程将被唤醒)
                                dexOptSignal.countDown();
                            }
                            long cost = System.currentTimeMillis() - start;
                            TinkerLog.warn(TAG, "dex opt %s consume time %d ms", dexFile.getAbsolutePath(), cost);
                        }
                    });
                }
                try { //等待计数器为0才开始继续执行
                    // No timeout is set. The method returns true once every task has counted down,
                    // and an exception in a single task is only logged.
                    dexOptSignal.await();
                    return true;
                } catch (Throwable e) {
                    TinkerLog.warn(TAG, e);
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 下载更新补丁
     * @param url  补丁连接地址
     * @param file  补丁存储文件
     * @return
     */
    public boolean downloadPatch(String url, File file) {
        try {
            // Prepares the target file before the request so the body can be written to it.
            FileUtils.prepareFile(file);
            //构建OkHttpClient请求框架
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .build();
            // Client and request are built per call with 20-second connect, read and write
            // timeouts.
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url).get();
            //执行网络请求
            Response response = okHttpClient.newCall(requestBuilder.build()).execute();
            int responseCode = response.code();
            //处理HTTP请求成功结果
            if (responseCode == 200) {
                // Only a 200 response is saved. A false result from inputStreamToFile is returned
                // as a failure, and every other code falls through to the false at the end.
                InputStream inputStream = response.body().byteStream();
                boolean result = FileUtils.inputStreamToFile(inputStream, file);
                if (!result) {
                    TinkerLog.warn(TAG, "download inputStreamToFile fail");
                    return result;
                }
                return true;
            }
            TinkerLog.warn(TAG, "download code !=200 it is %s", responseCode);
        } catch (Throwable e) { //处理异常或HTTP请求失败
            TinkerLog.warn(TAG, e);
            e.printStackTrace();
        } finally {
            Util.closeQuietly((Closeable) null);
            Util.closeQuietly((Closeable) null);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TinkerLog.info(TAG, "PatchService onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // super.onStart must stay: IntentService queues the intent there for onHandleIntent.
        super.onStart(intent, startId);
        TinkerLog.info(TAG, "PatchService onStart");
    }
}
