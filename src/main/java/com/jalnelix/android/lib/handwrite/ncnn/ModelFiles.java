/*
 * Resolves where the handwriting model files live and copies them out of the app's assets. Each
 * getter picks the internal or external "handwrite" asset directory through getModelDir and
 * appends a fixed file name. The install methods all end in installTo, which copies the
 * "handwrite" asset tree into the chosen assets root with an optional path filter and an overwrite
 * flag. Callers must pass the same external flag to install and to lookup, or the getters point
 * into the other directory.
 */
package com.jalnelix.android.lib.handwrite.ncnn;

import android.content.Context;

import com.jalnelix.android.lib.ime.AssetFiles;
import com.jalnelix.android.lib.ime.StringChecker;

import java.io.File;

/**
 * 插件模型文件
 */
public class ModelFiles {

    /**
     * 获取模型param文件
     *
     * @param context  上下文
     * @param external 是否外置
     * @return 模型param文件
     */
    public static File getParamFile(Context context, boolean external) {
        File assets = getModelDir(context, external);
        // Only the path is built here; nothing checks that the file exists, so callers get a File
        // even before any install has run.
        return new File(assets, "handwrite.param");
    }

    /**
     * 获取模型的bin文件
     *
     * @param context  上下文
     * @param external 是否外置
     * @return 模型bin文件
     */
    public static File getBinFile(Context context, boolean external) {
        File assets = getModelDir(context, external);
        return new File(assets, "handwrite.bin");
    }

    /**
     * 获取模型的dict文件
     *
     * @param context  上下文
     * @param external 是否外置
     * @return 模型dict文件
     */
    public static File getDictFile(Context context, boolean external) {
        File assets = getModelDir(context, external);
        return new File(assets, "handwrite.dict");
    }

    /**
     * Deletes four fixed names from the chosen model directory. The results of File.delete are
     * ignored, so names that are absent are skipped without any error.
     */
    public static void deleteModels(Context context, boolean external) {
        File f = getModelDir(context, external);
        File param = new File(f, "squeezeNetRes.param");
        File bin250k = new File(f, "squeezeNetRes250k.bin");
        File bin400k = new File(f, "squeezeNetRes400k.bin");
        File dict = new File(f, "handDict");
        param.delete();
        bin250k.delete();
        bin400k.delete();
        dict.delete();
    }

    /**
     * 获取模型存放的文件目录
     *
     * @param context  上下文
     * @param external 是否外置
     * @return 模型目录
     */
    public static File getModelDir(Context context, boolean external) {
        return external ? getExternalModelDir(context) : getInternalModelDir(context);
    }

    /**
     * 获取外置模型存放的目录
     *
     * @param context 上下文
     * @return 外置模型目录
     */
    public static File getExternalModelDir(Context context) {
        return AssetFiles.externalAssetFile(context, "handwrite");
    }

    /**
     * 获取内置模型存放的目录
     *
     * @param context 上下文
     * @return 内置模型目录
     */
    public static File getInternalModelDir(Context context) {
        return AssetFiles.internalAssetFile(context, "handwrite");
    }

    public static boolean installModel(Context context, boolean overwrite, boolean external) {
        // Shortcut that installs with a null path filter and returns the copy's success flag.
        return external ? installExternal(context, null, overwrite) : installInternal(context, null, overwrite);
    }

    /**
     * 拷贝模型到外置存储目录
     */
    public static boolean installExternal(Context context, StringChecker pathFilter, boolean overwrite) {
        return installTo(context, pathFilter, AssetFiles.externalAssetsDir(context), overwrite);
    }

    /**
     * 拷贝模型到内置存储目录
     */
    public static boolean installInternal(Context context, StringChecker pathFilter, boolean overwrite) {
        return installTo(context, pathFilter, AssetFiles.internalAssetsDir(context), overwrite);
    }

    /**
     * 拷贝模型到指定目录
     *
     * @param dest 目标目录
     */
    public static boolean installTo(Context context, StringChecker pathFilter, File dest, boolean overwrite) {
        // Both install variants reach this method and differ only in the destination root they
        // pass.
        return AssetFiles.copyAssetTree(context, "handwrite", pathFilter, dest, overwrite);
    }
}
