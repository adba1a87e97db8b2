/*
 * Lazily creates one shared instance whose single background thread runs each uploadUserDict
 * request in turn, so user-dictionary syncs through Rime run one at a time, in call order, without
 * blocking the caller.
 */
package com.jalnelix.sword.common.util;

import android.content.Context;

import com.jalnelix.android.lib.ime.Rime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户输入数据的上传：在后台让输入法引擎把用户词库同步到它的同步目录
 */
public class DataUpload {

    private static DataUpload instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DataUpload getInstance(Context context) {
        if (instance == null) {
            instance = new DataUpload();
        }
        return instance;
    }

    public void uploadUserDict() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Rime.syncUserData();
            }
        });
    }
}
