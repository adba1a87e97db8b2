/*
 * Resolves the app's "qualator_assets" folders in internal and external storage and copies bundled
 * assets into them. copyAssetTree walks an asset path with AssetManager.list, recursing into
 * entries and calling copyAsset for each leaf. copyAsset removes any old copy, creates the file
 * and its parent folders through ensureFile, then streams the bytes across. The destination keeps
 * the full asset path under the base folder. safeDelete and deleteRecursively remove files subject
 * to an optional FileFilter, and the quiet helpers print close and flush exceptions instead of
 * throwing.
 */
package com.jalnelix.android.lib.ime;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;

public class AssetFiles {

    /**
     * getExternalFilesDir can return null when external storage is unavailable, so callers must
     * allow for a null folder.
     */
    public static File externalAssetsDir(Context context) {
        return context.getExternalFilesDir("qualator_assets");
    }

    public static File internalAssetsDir(Context context) {
        return new File(context.getFilesDir(), "qualator_assets");
    }

    /**
     * If externalAssetsDir returns null, File(File, String) treats child as a path on its own.
     */
    public static File externalAssetFile(Context context, String child) {
        return new File(externalAssetsDir(context), child);
    }

    public static File internalAssetFile(Context context, String child) {
        return new File(internalAssetsDir(context), child);
    }

    /**
     * An entry with an empty list is treated as a leaf file; AssetManager.list gives no entries
     * for a file and also for an empty folder, which is then tried as a file. The walk stops at
     * the first failed copy and returns false, and an IOException from list also gives false.
     * Example: "a" listing "b" and "c", with "a/c" listing "d", copies to targetDir/a/b and
     * targetDir/a/c/d. pathFilter is checked only on leaf paths, so folders are always descended.
     */
    public static boolean copyAssetTree(Context context,
                                        String assetPath,
                                        StringChecker pathFilter,
                                        File targetDir,
                                        boolean overwrite) {
        AssetManager am = context.getAssets();
        try {
            String[] list = am.list(assetPath);
            if (list == null) {
                return false;
            }
            if (list.length == 0) {
                if (pathFilter == null) {
                    if (!copyAsset(context, assetPath, targetDir, overwrite)) {
                        return false;
                    }
                } else if (pathFilter.check(assetPath)) {
                    if (!copyAsset(context, assetPath, targetDir, overwrite)) {
                        return false;
                    }
                } else {
                    // A leaf the filter rejects is logged and skipped, but it still counts as
                    // success.
                    Log.e("TAG", "AssetsFileFilter ignore path: " + assetPath);
                }
            } else {
                for (int i = 0; i < list.length; i++) {
                    if (!copyAssetTree(context,
                            assetPath + "/" + list[i],
                            pathFilter,
                            targetDir,
                            overwrite)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The asset is opened first, so a missing asset path throws and returns false before anything
     * on disk changes. The destination is baseDir joined with the full asset path, so path
     * "dir/file.txt" lands at baseDir/dir/file.txt.
     */
    public static boolean copyAsset(Context context, String path, File baseDir, boolean overwrite) {
        AssetManager am = context.getAssets();
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = am.open(path);
            File child = new File(baseDir, path);
            // When overwrite is false, an existing file is left as it is and reported as success.
            if (child.exists() && !overwrite) {
                Log.i("TAG", "not overwrite copy,file exist,successful:" + child.getAbsolutePath());
                return true;
            }
            Log.i("TAG", "overwrite copy:" + child.getAbsolutePath());
            // Deleting first lets ensureFile succeed, because createNewFile returns false for a
            // file that already exists.
            if (!safeDelete(child, null)) {
                Log.i("TAG", "overwrite copy safeDeleteFile fail:" + child.getAbsolutePath());
                return false;
            }
            if (!ensureFile(child)) {
                Log.i("TAG", "ensureFile fail:" + child.getAbsolutePath());
                return false;
            }
            outStream = new FileOutputStream(child);
            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[2048];
            int length;
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            flushQuietly(outStream);
            Log.i("TAG", "copy file successful,dest:" + child.getAbsolutePath());
            return true;
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
        }
        return false;
    }

    /**
     * Returns true for any existing path, even a plain file; mkdirs also creates missing parent
     * folders.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * Returns true only when a new empty file was created. A null file, an existing file, a failed
     * parent folder or an IOException all give false.
     */
    public static boolean ensureFile(File file) {
        boolean result = false;
        if (file != null) {
            if (!ensureDirectory(file.getParentFile())) {
                Log.e("TAG", "ensureFileDirectory fail:" + file.getAbsolutePath());
                return false;
            }
            try {
                result = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void flushQuietly(Flushable flushable) {
        if (flushable != null) {
            try {
                flushable.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or missing path counts as deleted and returns true, as does a path the filter
     * rejects. When delete fails, the path is queued with deleteOnExit and false is returned.
     * File.delete removes a folder only when it is empty.
     */
    public static final boolean safeDelete(File path, FileFilter filter) {
        boolean result = true;
        if (path != null && path.exists()) {
            Log.i("TAG", "safeDeleteFile, try to delete path: " + path.getPath());
            if (filter != null) {
                if (filter.accept(path)) {
                    Log.i("TAG", "safeDeleteFile: " + path.getPath());
                } else {
                    Log.i("TAG", "safeDeleteFile, not delete not accept file: " + path.getPath());
                    return true;
                }
            }
            result = path.delete();
            if (!result) {
                Log.e("TAG", "Failed to delete file, try to delete when exit. path: " + path.getPath());
                path.deleteOnExit();
            }
        }
        return result;
    }

    /**
     * Children are deleted depth first, before their folder, so the folder is empty by the time
     * safeDelete reaches it. True means only that root existed, whether or not every delete
     * succeeded. If listFiles returns null, the folder itself is left in place.
     */
    public static final boolean deleteRecursively(File root, FileFilter filter) {
        boolean finish = false;
        if (root != null && root.exists()) {
            finish = true;
            if (root.isFile()) {
                safeDelete(root, filter);
            } else if (root.isDirectory()) {
                File[] children = root.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child, filter);
                    }
                    safeDelete(root, filter);
                }
            }
        }
        return finish;
    }

}
