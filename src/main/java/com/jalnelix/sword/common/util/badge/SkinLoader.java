/*
 * Loads and applies the keyboard skin, either from a bundled raw resource or from a skin
 * directory. For a file skin, the "ime_skin" preferences keep that directory's path so restoreSkin
 * can reload it. A skin parsed from a resource stays in a static field so the user's candidate
 * height can be patched into it; loading a file skin clears that field. The async variants parse,
 * unzip or copy on a two-thread pool and report back through callbacks posted to the main thread.
 * The unzip, copy and delete helpers prepare skin directories: extraction first empties its
 * target, and copying walks the tree recursively.
 */
package com.jalnelix.sword.common.util.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.skin.content.ConciseContent;
import com.jalnelix.sword.common.util.skin.content.Content;
import com.jalnelix.sword.common.util.skin.fitmode.FitMode;
import com.jalnelix.sword.common.util.skin.fitmode.HRFitMode;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SkinLoader {

    /**
     * There are two workers, so two loads, unzips or copies can run at once. That is why writes to
     * currentSkin from async loads are wrapped in a lock on SkinLoader.class.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(2);
    //存储当前正在使用的皮肤配置
    private static SkinUtil.SkinConfig currentSkin = null;

    /**
     * 把自定义候选高度写入当前皮肤配置
     * @param context Context
     * @param apply 是否立即应用皮肤
     */
    public static void applyCandidateHeight(Context context, boolean apply) {
        // Only resource loads set currentSkin. loadSkinFile and applySkinFileAsync reset it to
        // null, so for a file skin this method returns at once.
        if (null == currentSkin) {
            return;
        }
        // A negative stored size stops here. Otherwise the size is added to 1.0, so a stored 0.2
        // gives an HRFitMode height of 1.2.
        float height = ImeUserConfig.getCandidateSize(context);
        //没设置过不处理
        if (height < 0) {
            return;
        }
        Content candidate = Content.parse(currentSkin.getValue("CANDIDATE.LIST.CANDIDATES", "content"));
        Content selectedCandidate = Content.parse(currentSkin.getValue("CANDIDATE.LIST.CANDIDATES", "content-select"));
        // The same section name with a leading underscore holds a second set of candidate styles.
        // It gets the same height change below, independent of the first set.
        Content tcCandidate = Content.parse(currentSkin.getValue("_" + "CANDIDATE.LIST.CANDIDATES", "content"));
        Content tcSelectedCandidate = Content.parse(currentSkin.getValue("_" + "CANDIDATE.LIST.CANDIDATES", "content-select"));

        // The plain and selected entries must both parse as ConciseContent with an HRFitMode. If
        // either does not, neither is changed, so the pair is updated together or not at all.
        if (candidate instanceof ConciseContent && selectedCandidate instanceof ConciseContent) {
            FitMode fit = ((ConciseContent) candidate).getFitMode();
            FitMode selectFit = ((ConciseContent) selectedCandidate).getFitMode();
            if (fit instanceof HRFitMode && selectFit instanceof HRFitMode) {
                ((HRFitMode)fit).setHeight(1.0f + height);
                ((ConciseContent) candidate).setFitMode(fit);
                // The edited content is serialized with toString and stored under the same section
                // and key it was read from.
                currentSkin.setValue("CANDIDATE.LIST.CANDIDATES", "content", candidate.toString());

                ((HRFitMode)selectFit).setHeight(1.0f + height);
                ((ConciseContent) selectedCandidate).setFitMode(selectFit);
                currentSkin.setValue("CANDIDATE.LIST.CANDIDATES", "content-select", selectedCandidate.toString());

            }
        }

        // Checked separately from the first set, so one set can be updated while the other is left
        // as is.
        if (tcCandidate instanceof ConciseContent && tcSelectedCandidate instanceof ConciseContent) {
            FitMode fit = ((ConciseContent) tcCandidate).getFitMode();
            FitMode selectFit = ((ConciseContent) tcSelectedCandidate).getFitMode();
            if (fit instanceof HRFitMode && selectFit instanceof HRFitMode) {
                ((HRFitMode)fit).setHeight(1.0f + height);
                ((ConciseContent) tcCandidate).setFitMode(fit);
                currentSkin.setValue("_" + "CANDIDATE.LIST.CANDIDATES", "content", tcCandidate.toString());

                ((HRFitMode)selectFit).setHeight(1.0f + height);
                ((ConciseContent) tcSelectedCandidate).setFitMode(selectFit);
                currentSkin.setValue("_" + "CANDIDATE.LIST.CANDIDATES", "content-select", tcSelectedCandidate.toString());

            }
        }

        // loadSkinResource passes false because it calls apply itself right afterwards. Passing
        // true applies the patched skin immediately.
        if (apply) {
            currentSkin.apply();
        }
    }

    /**
     * 获取sp文件名
     */
    private static String getPrefsName() {
        // Every write to this file clears it first, so at most the skin directory key is ever
        // stored in it.
        return "ime_skin";
    }

    /**
     * 获取皮肤存储目录的Key
     */
    private static String getSkinDirKey() {
        return "skin_dir";
    }

    /**
     * 获取皮肤存储目录
     *
     * @param context Context
     */
    public static File getSkinDir(Context context) {
        // Only builds the path inside Context.getFilesDir(); the folder is not created here.
        return new File(context.getFilesDir(), "qualator_skin");
    }

    /**
     * 应用当前保存的皮肤
     *
     * @param context Context
     * @return 是否成功
     */
    public static boolean restoreSkin(Context context) {
        // A stored path means a file skin was the last to load successfully. With no path,
        // including after any failure (which clears the prefs), the bundled base_skin resource is
        // used.
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
        String skinPath = prefs.getString(getSkinDirKey(), null);
        if (skinPath == null) { //没有保存的新皮肤，应用原来皮肤
            return applySkinResource(context, R.raw.base_skin);
        } else { //应用保存的皮肤目录
            // If loading the saved directory throws, applySkinFile clears the stored path, so the
            // next restore falls back to base_skin.
            return applySkinFile(context, new File(skinPath));
        }
    }

    /**
     * 应用内置皮肤资源
     *
     * @param context    Context
     * @param skinResource 皮肤资源
     */
    public static boolean applySkinResource(Context context, int skinResource) {
        try {
            loadSkinResource(context, skinResource);
            SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
            // Resource skins leave no stored path, so the next restoreSkin loads base_skin, not
            // the resource applied here.
            prefs.edit().clear().apply();
            //更新皮肤成功
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            //应用皮肤失败的情况，清除已保存的皮肤标志
            SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
            prefs.edit().clear().apply();
            return false;
        }
    }

    /**
     * 应用皮肤文件
     *
     * @param context Context
     * @param skinDir 皮肤目录
     */
    public static boolean applySkinFile(Context context, File skinDir) {
        try {
            // On success the absolute path is stored so restoreSkin can reload this directory
            // later.
            loadSkinFile(context, skinDir);
            //保存皮肤路径
            SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
            prefs.edit().clear().putString(getSkinDirKey(), skinDir.getAbsolutePath()).apply();
            //更新皮肤成功
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            //应用皮肤失败的情况，清除已保存的皮肤标志
            SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
            prefs.edit().clear().apply();
            return false;
        }
    }

    /**
     * 加载内置的Skin资源
     *
     * @param context    Context
     * @param skinResource 皮肤资源
     */
    public static void loadSkinResource(Context context, int skinResource) throws IOException {
        // If the constructor throws, nothing is assigned and currentSkin keeps the previous
        // config.
        currentSkin = new SkinUtil.SkinConfig(context, skinResource);
        //应用自定义候选键盘高度
        applyCandidateHeight(context, false);
        // The height is patched first with apply=false so the skin is applied only once, already
        // carrying the custom candidate height.
        currentSkin.apply();
        //清除当前SharePreferences缓存
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
        prefs.edit().clear().apply();
    }

    /**
     * 加载皮肤文件
     *
     * @param context Context
     * @param skinDir 皮肤目录
     */
    public static void loadSkinFile(Context context, File skinDir) throws SkinUtil.VersionException, IOException {
        // Cleared before parsing, so it stays null even when the constructor throws.
        // applyCandidateHeight then has no resource skin to modify.
        currentSkin = null;
        SkinUtil.SkinConfig skin = new SkinUtil.SkinConfig(skinDir.getAbsolutePath());
        skin.apply();
        //清除当前SharePreferences缓存并保存皮肤路径
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
        prefs.edit().clear().putString(getSkinDirKey(), skinDir.getAbsolutePath()).apply();
    }

    // =============================================================================================== //
    // ========================================= load skin =========================================== //
    // =============================================================================================== //

    /**
     * 应用内置皮肤资源
     *
     * @param context    Context
     * @param resourceId 皮肤资源
     */
    public static void applySkinResourceAsync(final Context context, final int resourceId, final SkinLoadCallback callback) {
        // Parsing and the height patch run on a pool thread. apply, the preference reset and
        // onSuccess run inside a runnable posted to the main thread, and that runnable is posted
        // only when a callback is given.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final SkinUtil.SkinConfig skin = new SkinUtil.SkinConfig(context, resourceId);
                    // The lock makes swapping currentSkin and patching its height one step. A
                    // concurrent file load cannot null the field between the two.
                    synchronized (SkinLoader.class) {
                        currentSkin = skin;
                        applyCandidateHeight(context, false);
                    }
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This applies the config parsed by this load, even if a later
                                // load has replaced the static field by then.
                                skin.apply();
                                //清除当前SharePreferences缓存
                                SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
                                prefs.edit().clear().apply();
                                //更新皮肤成功
                                callback.onSuccess();
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    final Exception finalException = e;
                    //应用皮肤失败的情况，清除已保存的皮肤标志
                    SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
                    // A failure clears the stored path, so restoreSkin falls back to base_skin.
                    prefs.edit().clear().apply();
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(finalException);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 应用皮肤文件
     *
     * @param context Context
     * @param skinDir 皮肤目录
     */
    public static void applySkinFileAsync(final Context context, final File skinDir, final SkinLoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (SkinLoader.class) {
                        // Nulled under the same lock as the resource loader. Unlike loadSkinFile,
                        // the directory path is stored only after apply has run on the main
                        // thread, and only when a callback was given.
                        currentSkin = null;
                    }
                    final SkinUtil.SkinConfig skin = new SkinUtil.SkinConfig(skinDir.getAbsolutePath());
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Applies on the main thread the config parsed on the pool thread.
                                skin.apply();
                                //保存皮肤路径
                                SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
                                prefs.edit().clear().putString(getSkinDirKey(), skinDir.getAbsolutePath()).apply();
                                //更新皮肤成功
                                callback.onSuccess();
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    final Exception finalException = e;
                    //应用皮肤失败的情况，清除已保存的皮肤标志
                    SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), 0);
                    // The stored path is removed even if a different file skin was saved before,
                    // so the next restoreSkin uses base_skin.
                    prefs.edit().clear().apply();
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(finalException);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Every call to these methods is posted through mainHandler, so implementations run on the
     * main thread.
     */
    public interface SkinLoadCallback {
        void onSuccess();

        void onError(Exception e);
    }

    // ========================================= unzip skin ========================================== //

    public static boolean unzipSkin(File zipFile, File destDir) throws IOException {
        // A null or missing zip returns false without opening anything. Otherwise the opened
        // stream is handed to unzipStream, which closes it.
        if (zipFile == null || !zipFile.exists()) {
            return false;
        }
        return unzipStream(new FileInputStream(zipFile), destDir);
    }

    /**
     * 解压缩
     *
     * @param zipFile  要解压的包
     * @param destPath 解压目录
     */
    public static void unzipSkinAsync(final File zipFile, final File destPath, final UnzipCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false result (missing zip, or a target directory that could not be made)
                    // becomes an IOException, so the callback has a single error path.
                    if (!unzipSkin(zipFile, destPath)) {
                        throw new IOException("unzip skin failure");
                    } else {
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(destPath);
                                }
                            });
                        }
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 解压缩
     *
     * @param inputStream 要解压包的 InputStream
     * @param destDir  解压目录
     * @return 是否成功
     */
    public static boolean unzipStream(InputStream inputStream, File destDir) throws IOException {
        // Both arguments are checked before destDir is deleted, so a null stream leaves any
        // existing extraction untouched.
        if (inputStream == null || destDir == null) {
            return false;
        }
        //因为是解压，所以必须清空目标旧版本文件
        deleteRecursive(destDir);
        //检测并创建目标目录
        ensureDir(destDir);
        // This checks existence, not ensureDir's result. A directory that partly survived the
        // deletion still counts as ready.
        if (!destDir.exists()) {
            return false;
        }
        boolean success = false;
        // Entry data is copied through this buffer 2048 bytes at a time.
        byte[] buffer = new byte[2048];
        ZipInputStream zipInput = null;
        ZipEntry zipEntry;
        try {
            zipInput = new ZipInputStream(inputStream);
            zipEntry = zipInput.getNextEntry();
            while (zipEntry != null) {
                String entryName = zipEntry.getName();
                // Directory entries are created as directories; every other entry is written as a
                // regular file.
                File targetFile = new File(destDir, entryName);
                // Canonical paths resolve "." and ".." segments and symbolic links, so an entry
                // named ../x aborts the whole unzip. The catch below then deletes destDir.
                if (!isInsideDir(destDir, targetFile)) {
                    throw new IOException("zip entry outside target dir: " + entryName);
                }
                // Directory entries only create the folder and have no data to copy.
                if (zipEntry.isDirectory()) {
                    ensureDir(targetFile);
                    zipEntry = zipInput.getNextEntry();
                    continue;
                }
                //清除旧的目标文件
                deleteFile(targetFile);
                //检测并创建目标文件
                ensureFile(targetFile);
                // ensureFile also creates missing parent folders, which matters when a zip lists
                // files without their directory entries. Deleting first means each file starts
                // empty.
                FileOutputStream outputStream = new FileOutputStream(targetFile);
                int size = zipInput.read(buffer);
                // read returns -1 at the end of the current entry, which ends this loop.
                // getNextEntry then moves on to the next one.
                while (size > 0) {
                    outputStream.write(buffer, 0, size);
                    size = zipInput.read(buffer);
                }
                outputStream.flush();
                outputStream.close();
                zipEntry = zipInput.getNextEntry();
            }
            success = true;
        } catch (IOException e) {
            // Partly written output is deleted before the same exception is rethrown to the
            // caller.
            e.printStackTrace();
            // 清理解压目录
            deleteRecursive(destDir);
            // 往上抛
            throw e;
        } finally {
            // Runs on both success and failure, so the caller's stream is closed here in every
            // case. Errors while closing are only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipInput != null) {
                try {
                    zipInput.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/skin2 from matching the base
        // /data/skin.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * 解压缩
     *
     * @param inputStream 要解压的包
     * @param destDir  解压目录
     */
    public static void unzipStreamAsync(final InputStream inputStream, final File destDir, final UnzipCallback callback) {
        // unzipStream closes the stream on the pool thread, so the caller must not use it after
        // this call.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!unzipStream(inputStream, destDir)) {
                        throw new IOException("unzip skin failure");
                    } else {
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(destDir);
                                }
                            });
                        }
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }
        });
    }

    public interface UnzipCallback {
        void onSuccess(File destDir);

        void onError(Exception e);
    }

    // ========================================== copy skin ========================================== //

    /**
     * 创建目录
     *
     * @param dir 目录
     * @return 是否成功
     */
    public static boolean ensureDir(File dir) {
        // Only exists() is checked, so an existing regular file at this path also returns true.
        if (dir == null) {
            return false;
        } else if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * 创建文件
     *
     * @param file 文件
     * @return 是否成功
     */
    public static boolean ensureFile(File file) {
        // Missing parents are created first. An IOException from createNewFile is printed and
        // reported as false.
        boolean result = false;
        if (file != null) {
            if (file.exists()) {
                result = true;
            } else if (ensureDir(file.getParentFile())) {
                try {
                    result = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        return deleteFileFiltered(file, null);
    }

    /**
     * 删除文件
     */
    public static boolean deleteFileFiltered(File file, FileFilter filter) {
        // A missing file, or an existing one the filter rejects, returns true. Null returns false.
        // A failed delete returns false and schedules deletion at VM exit.
        boolean result = true;
        if (file == null) {
            result = false;
        } else if (file.exists() && (filter == null || filter.accept(file))) {
            result = file.delete();
            if (!result) {
                //删除失败，就在虚拟机退出时删除
                file.deleteOnExit();
            }
        }
        return result;
    }

    /**
     * 递归删除文件和目录
     */
    public static boolean deleteRecursive(File file) {
        return deleteRecursiveFiltered(file, null);
    }

    /**
     * 递归删除文件和目录
     */
    public static boolean deleteRecursiveFiltered(File file, FileFilter filter) {
        // Returns false only for null or missing input. The results of individual deletions are
        // not collected, so true does not mean everything was removed.
        boolean result = true;
        if (file == null || !file.exists()) {
            result = false;
        } else if (file.isFile()) {
            deleteFileFiltered(file, filter);
        } else if (file.isDirectory()) {
            // Children go first because File.delete removes only empty directories. If listFiles
            // returns null, the directory itself is left in place.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursiveFiltered(child, filter);
                }
                deleteFileFiltered(file, filter);
            }
        }
        return result;
    }

    /**
     * 拷贝文件
     *
     * @param src  源文件
     * @param dest 目标文件
     * @return 是否成功
     */
    public static boolean copyFile(File src, File dest) throws IOException {
        // src must not be null. A missing source returns false before dest is created.
        if (!src.exists()) {
            return false;
        }
        //创建目标文件
        ensureFile(dest);
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(src).getChannel();
            // FileOutputStream truncates any old dest content, and transferFrom then writes src
            // from position 0.
            out = new FileOutputStream(dest).getChannel();
            out.transferFrom(in, 0, in.size());
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging; the finally block still closes both
            // channels.
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 拷贝目录
     *
     * @param src  源目录
     * @param dest 目标目录
     * @return 是否成功
     */
    public static boolean copyDir(File src, File dest) throws IOException {
        //如果是目录
        if (src.isDirectory()) {
            //创建目标目录
            SkinLoader.ensureDir(dest);
            //遍历所有子孩子
            String[] list = src.list();
            // list() returns null on an I/O error. The empty dest directory already made is then
            // treated as a successful copy.
            if (list != null) {
                for (String child : list) {
                    File srcChild = new File(src, child);
                    File destChild = new File(dest, child);
                    //递归拷贝子目录和文件
                    if (!copyDir(srcChild, destChild)) {
                        // The first failing child stops the copy; children copied before it stay
                        // in dest.
                        return false;
                    }
                }
            }
        } else if (!copyFile(src, dest)) {
            //不是目录就是拷贝文件,返回文件拷贝失败
            return false;
        }
        //拷贝成功
        return true;
    }

    /**
     * 拷贝目录
     *
     * @param src  源目录
     * @param dest 目标目录
     */
    public static void copyDirAsync(final File src, final File dest, final CopyCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!copyDir(src, dest)) {
                        // copyDir returns false only when some source file is missing. That case
                        // becomes an IOException for onError.
                        throw new IOException("copy skin dir failure. from:" + src + " to:" + dest);
                    } else {
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(dest);
                                }
                            });
                        }
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }
        });
    }

    public interface CopyCallback {
        void onSuccess(File destDir);

        void onError(Exception e);
    }

    /**
     * Bound to the main Looper, so every posted callback runs on the UI thread. Class
     * initialization finishes before any static method runs, so this field is set even though it
     * is declared last.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
}
