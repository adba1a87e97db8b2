/*
 * Places the rime folder at "qualator_rime" under either assets folder from AssetFiles. It is
 * filled by copying the asset tree of the same name into the assets root, because every copied
 * path already begins with "qualator_rime". The clear methods either empty the rime folder while
 * sparing paths that contain ".userdb", or wipe the external rime or "config" folder outright.
 */
package com.jalnelix.android.lib.ime;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;

/**
 * Locates the rime data directory and copies it from the bundled "qualator_rime" asset tree.
 */
public class RimeFiles {

    /**
     * true selects the folder under getExternalFilesDir; false selects the one under getFilesDir.
     */
    public static File rimeDirFor(Context context, boolean external) {
        return external ? externalRimeDir(context) : internalRimeDir(context);
    }

    public static File externalRimeDir(Context context) {
        return AssetFiles.externalAssetFile(context, "qualator_rime");
    }

    public static File internalRimeDir(Context context) {
        return AssetFiles.internalAssetFile(context, "qualator_rime");
    }

    /**
     * No path filter is passed, so every asset leaf is copied.
     */
    public static boolean copyRimeAssets(Context context, boolean overwrite, boolean external) {
        return external ? copyRimeAssetsExternal(context, null, overwrite) :
                copyRimeAssetsInternal(context, null, overwrite);
    }

    public static boolean copyRimeAssetsExternal(Context context,
                                                 StringChecker pathFilter,
                                                 boolean overwrite) {
        // The copy targets the assets root rather than the rime directory, because copyAsset
        // appends the asset path "qualator_rime/..." to it. The result lands in externalRimeDir.
        return copyRimeAssetsTo(context, pathFilter, AssetFiles.externalAssetsDir(context), overwrite);
    }

    /**
     * Copies into the internal assets root in the same way, so the files land in internalRimeDir.
     */
    public static boolean copyRimeAssetsInternal(Context context,
                                                 StringChecker pathFilter,
                                                 boolean overwrite) {
        return copyRimeAssetsTo(context, pathFilter, AssetFiles.internalAssetsDir(context), overwrite);
    }

    public static boolean copyRimeAssetsTo(Context context,
                                           StringChecker pathFilter,
                                           File target,
                                           boolean overwrite) {
        return AssetFiles.copyAssetTree(context, "qualator_rime", pathFilter, target, overwrite);
    }

    /**
     * Returns false for a null context; otherwise the result is true exactly when the rime folder
     * exists. Because File.delete removes only empty folders, the parent folders of any kept
     * ".userdb" files also stay.
     */
    public static final boolean clearRimeData(Context context, boolean external) {
        if (context == null) {
            return false;
        }
        File rimeDir = rimeDirFor(context, external);
        // user dictionaries are kept
        return AssetFiles.deleteRecursively(rimeDir, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.getAbsolutePath().contains(".userdb");
            }
        });
    }

    /**
     * No filter is applied, so ".userdb" files are deleted too. Returns false when the folder is
     * unavailable or absent.
     */
    public static final boolean clearExternalRime(Context context) {
        if (context == null) {
            return false;
        }
        File rimeDir = externalRimeDir(context);
        if (rimeDir != null && rimeDir.exists()) {
            return AssetFiles.deleteRecursively(rimeDir, null);
        }
        return false;
    }

    /**
     * Returns false when the external "config" folder is unavailable or missing; otherwise it
     * deletes everything in it and the folder itself.
     */
    public static final boolean clearConfigDir(Context context) {
        if (context == null) {
            return false;
        }
        File configDir = context.getExternalFilesDir("config");
        if (configDir != null && configDir.exists()) {
            return AssetFiles.deleteRecursively(configDir, null);
        }
        return false;
    }

}
