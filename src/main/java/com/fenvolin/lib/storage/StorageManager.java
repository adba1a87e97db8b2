/*
 * A single shared entry point that opens named SharedPreferences files, adding the multi-process
 * flag on request.
 */
package com.fenvolin.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储的入口
 */
public class StorageManager {

    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * @param multiProcess 为 true 时每次读都重新载入文件，别的进程写入的值也能读到
     */
    @SuppressWarnings("deprecation")
    public SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean multiProcess) {
        // The flag is ORed into the caller's mode, so MODE_PRIVATE with multiProcess true opens
        // with MODE_PRIVATE | MODE_MULTI_PROCESS.
        return context.getSharedPreferences(name, multiProcess ? mode | Context.MODE_MULTI_PROCESS : mode);
    }
}
