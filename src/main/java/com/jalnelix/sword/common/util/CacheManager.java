/*
 * Measures and clears four on-disk caches as one group: the Fresco main disk cache, the app's
 * internal cache directory and, when external storage is mounted, its external one, the
 * handwriting sample files held by HandWriteManager, and the folder AlbumDownloader reports.
 * getCacheSize and clearCache walk the same four sources, so the size shown to the user matches
 * what a clear removes; a source added to one method belongs in the other too. formatSize turns
 * the byte total into a short label for display.
 */
package com.jalnelix.sword.common.util;

import android.content.Context;
import android.os.Environment;

import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.jalnelix.sword.common.util.album.AlbumDownloader;

import java.io.File;

public class CacheManager {
    public static long getCacheSize(Context context) {
        // 1.freso缓存
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        FileCache fileCache = imagePipelineFactory.getMainFileCache();
        long frescoSize = fileCache.getSize();
        
        long sysCacheSize = 0;
        
        // 2.系统缓存
        sysCacheSize += getFileSize(context.getCacheDir());
        // The external cache counts only while storage is mounted, the same check clearCache uses
        // before deleting it.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            sysCacheSize += getFileSize(context.getExternalCacheDir());
        }
        
        // 3.手写识别前后训练样本
        long handWriteSize = HandWriteManager.getInstance(context).getDataSize();
        
        // 4.专辑下载缓存
        long albumCacheSize = 0;
        String albumCacheDir = AlbumDownloader.getInstance().getCacheDir();
        // AlbumDownloader may report no folder; that source then adds nothing to the total.
        if (albumCacheDir != null) {
            albumCacheSize += getFileSize(new File(albumCacheDir));
        }
        
        return frescoSize + sysCacheSize + handWriteSize + albumCacheSize;
    }

    /**
     * Sums file lengths under a directory, recursing into subfolders. A plain file or a missing
     * path gives 0, since listFiles returns null for both. Any exception is printed and the sum
     * reached so far is returned.
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            File f = file;
            File[] flist = f.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++)
                {
                    if (flist[i].isDirectory())
                    {
                        size += getFileSize(flist[i]);
                    }
                    else
                    {
                        size += flist[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static void clearCache(Context context) {
        // 1.系统缓存
        deleteRecursive(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteRecursive(context.getExternalCacheDir());
        }
        
        // 2.fresco缓存
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        imagePipelineFactory.getMainFileCache().clearAll();
        
        // 3.手写识别前后训练样本
        HandWriteManager.getInstance(context).clearData();
        
        // 4.专辑下载缓存
        String albumCacheDir = AlbumDownloader.getInstance().getCacheDir();
        if (albumCacheDir != null) {
            deleteRecursive(new File(albumCacheDir));
        }
    }

    /**
     * Removes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. Stops and returns false at the first entry that cannot be removed,
     * leaving the rest in place. A null path counts as success, which covers a null external cache
     * dir.
     */
    private static boolean deleteRecursive(File path) {
        if (path!=null  && path.isDirectory()) {
            String[] children = path.list();
            if (children!=null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursive(new File(path, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return path == null ? true : path.delete();
    }

    /**
     * Divides by 1024 while the value is strictly above 1024, at most three times, truncating each
     * step. For example, 1536 gives "1KB", 3000000 becomes 2929 and then 2, giving "2MB", and
     * exactly 1024 stays "1024B".
     */
    public static String formatSize(long size) {
        String suffix = "B";
        if (size > 1024) {
            suffix = "KB";
            size = size / 1024;
            if (size > 1024) {
                suffix = "MB";
                size = size / 1024;
                if (size > 1024) {
                    suffix = "GB";
                    size = size / 1024;
                }
            }
        }
        StringBuilder resultBuffer = new StringBuilder(String.valueOf((int) size));

        resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
}
