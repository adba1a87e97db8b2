package com.jalnelix.sword.common.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.SkinLoader;
import com.jalnelix.sword.common.util.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;

public class SpecialCommandManager {
    public static boolean handleCommand(final Context context, String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        s = s.trim();
        boolean b = false;
        if (s.startsWith("ime://")) {
            try {
                final Uri uri = Uri.parse(s);
                if (uri != null) {
                    // A URI with no host makes this switch throw; the catch below prints it and
                    // the method returns false.
                    switch (uri.getHost()) {
                        case "skin":
                            b = handleSkinCommand(context, uri);
                            break;
                        case "input":
                            b = handleImeUpload(context , uri);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Any path under the input host counts as handled, but only /upload starts an upload.
     */
    private static boolean handleImeUpload(Context context ,Uri uri) {
        if ("/upload".equals(uri.getPath())) {
            DataUpload.getInstance(context).uploadUserDict();
        }
        return true;
    }

    /**
     * Tries dir, file, assets and res in that order and returns true as soon as one starts an
     * async job. A parameter naming a missing file or asset falls through to the next one; false
     * means nothing started.
     */
    private static boolean handleSkinCommand(final Context context ,Uri uri) {
        String dir = uri.getQueryParameter("dir");
        if (dir != null) {
            File src = new File(dir);
            if (src.exists()) {
                // The folder name is the current time in milliseconds, so each install gets a new
                // folder that the cleanup filter can tell apart from older skins.
                final File targetDir = new File(SkinLoader.getSkinDir(context), "" + System.currentTimeMillis());
                SkinLoader.copyDirAsync(src, targetDir, new SkinLoader.CopyCallback() {
                    @Override
                    public void onSuccess(final File skinDir) {
                        SkinLoader.applySkinFileAsync(context, skinDir, new SkinLoader.SkinLoadCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.error("SpecialCommandManager","apply skin success, skin dir:" + skinDir);
                                Toast.makeText(context,"应用皮肤成功", Toast.LENGTH_SHORT).show();
                                // Keeps the new skin folder and everything under it (absolute-path
                                // prefix match) and the skin root itself (case-insensitive match);
                                // every other entry under the root is accepted for deletion.
                                SkinLoader.deleteRecursiveFiltered(SkinLoader.getSkinDir(context), new FileFilter() {
                                    @Override
                                    public boolean accept(File file) {
                                        if (file.getAbsolutePath().startsWith(skinDir.getAbsolutePath())
                                                || file.getAbsolutePath().equalsIgnoreCase(SkinLoader.getSkinDir(context).getAbsolutePath())) {
                                            Logger.error("SpecialCommandManager","not delete file:" + file);
                                            return false;
                                        }
                                        Logger.error("SpecialCommandManager","delete file:" + file);
                                        return true;
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                // Removes the folder that failed to apply before falling back, so
                                // it is not left beside the other skins.
                                Toast.makeText(context,"应用皮肤失败，开始使用默认皮肤", Toast.LENGTH_SHORT).show();
                                SkinLoader.deleteRecursive(skinDir);
                                SkinLoader.applySkinResource(context, R.raw.base_skin);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // The target folder may hold a partial copy; it is removed and the bundled
                        // base skin is applied.
                        Toast.makeText(context,"拷贝皮肤失败，开始使用默认皮肤", Toast.LENGTH_SHORT).show();
                        SkinLoader.deleteRecursive(targetDir);
                        SkinLoader.applySkinResource(context, R.raw.base_skin);
                    }
                });
                return true;
            }
        }
        // A zip path is unzipped into a new folder and then goes through the same apply, clean up
        // or fall back steps as the dir case.
        String file = uri.getQueryParameter("file");
        if (file != null) {
            final File zipFile = new File(file);
            if (zipFile.exists()) {
                final File targetDir = new File(SkinLoader.getSkinDir(context), "" + System.currentTimeMillis());
                SkinLoader.unzipSkinAsync(zipFile, targetDir, new SkinLoader.UnzipCallback() {
                    @Override
                    public void onSuccess(final File skinDir) {
                        SkinLoader.applySkinFileAsync(context, skinDir, new SkinLoader.SkinLoadCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.error("SpecialCommandManager","apply skin success, skin dir:" + targetDir);
                                Toast.makeText(context,"应用皮肤成功", Toast.LENGTH_SHORT).show();
                                SkinLoader.deleteRecursiveFiltered(SkinLoader.getSkinDir(context), new FileFilter() {
                                    @Override
                                    public boolean accept(File file) {
                                        if (file.getAbsolutePath().startsWith(targetDir.getAbsolutePath())
                                                || file.getAbsolutePath().equalsIgnoreCase(SkinLoader.getSkinDir(context).getAbsolutePath())) {
                                            Logger.error("SpecialCommandManager","not delete file:" + file);
                                            return false;
                                        }
                                        Logger.error("SpecialCommandManager","delete file:" + file);
                                        return true;
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                Toast.makeText(context, "应用皮肤失败，开始使用默认皮肤", Toast.LENGTH_SHORT).show();
                                SkinLoader.deleteRecursive(skinDir);
                                SkinLoader.applySkinResource(context, R.raw.base_skin);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(context, "解压皮肤失败，开始使用默认皮肤", Toast.LENGTH_SHORT).show();
                        SkinLoader.deleteRecursive(targetDir);
                        SkinLoader.applySkinResource(context, R.raw.base_skin);
                    }
                });
                return true;
            }
        }
        // An asset name inside the APK, stored in the reused file variable. If opening it throws,
        // the exception is swallowed and the res parameter is tried next.
        file = uri.getQueryParameter("assets");
        if (file != null) {
            try {
                InputStream stream = context.getAssets().open(file);
                if (stream != null) {
                    final File targetDir = new File(SkinLoader.getSkinDir(context), "" + System.currentTimeMillis());
                    SkinLoader.unzipStreamAsync(stream, targetDir, new SkinLoader.UnzipCallback() {
                        @Override
                        public void onSuccess(final File skinDir) {
                            SkinLoader.applySkinFileAsync(context, skinDir, new SkinLoader.SkinLoadCallback() {
                                @Override
                                public void onSuccess() {
                                    Logger.error("SpecialCommandManager","apply skin success, skin dir:" + targetDir);
                                    Toast.makeText(context,"应用皮肤成功", Toast.LENGTH_SHORT).show();
                                    SkinLoader.deleteRecursiveFiltered(SkinLoader.getSkinDir(context), new FileFilter() {
                                        @Override
                                        public boolean accept(File file) {
                                            if (file.getAbsolutePath().startsWith(targetDir.getAbsolutePath())
                                                    || file.getAbsolutePath().equalsIgnoreCase(SkinLoader.getSkinDir(context).getAbsolutePath())) {
                                                Logger.error("SpecialCommandManager","not delete file:" + file);
                                                return false;
                                            }
                                            Logger.error("SpecialCommandManager","delete file:" + file);
                                            return true;
                                        }
                                    });
                                }

                                @Override
                                public void onError(Exception e) {
                                    Toast.makeText(context,"应用皮肤失败，开始使用默认皮肤", Toast.LENGTH_SHORT).show();
                                    SkinLoader.deleteRecursive(skinDir);
                                    SkinLoader.applySkinResource(context, R.raw.base_skin);
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(context,"解压皮肤失败，开始使用默认皮肤", Toast.LENGTH_SHORT).show();
                            SkinLoader.deleteRecursive(targetDir);
                            SkinLoader.applySkinResource(context, R.raw.base_skin);
                        }
                    });
                    return true;
                }
            } catch (Exception e) {

            }
        }
        // A raw resource name, looked up at runtime with getIdentifier. An unknown name gives 0,
        // so nothing starts and the method returns false.
        String raw = uri.getQueryParameter("res");
        if (raw != null) {
            int id = context.getResources().getIdentifier(raw, "raw", context.getPackageName());
            if (id > 0) {
                SkinLoader.applySkinResourceAsync(context, id, new SkinLoader.SkinLoadCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(context,"应用皮肤成功", Toast.LENGTH_SHORT).show();
                        // A resource skin writes no folder of its own, so the filter accepts every
                        // entry and all earlier skin folders are offered for deletion.
                        SkinLoader.deleteRecursiveFiltered(SkinLoader.getSkinDir(context), new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                Logger.error("SpecialCommandManager","delete file:" + file);
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(context,"应用皮肤失败，开始使用默认皮肤", Toast.LENGTH_SHORT).show();
                        // No folder exists to remove here, so the fallback only reapplies the base
                        // skin.
                        SkinLoader.applySkinResource(context, R.raw.base_skin);
                    }
                });
                return true;
            }
        }
        return false;
    }
}
