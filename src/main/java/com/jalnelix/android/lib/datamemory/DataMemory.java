/*
 * Loads the data-memory native library when the class is first used and exposes its functions as
 * static native methods, together with a root directory name and a protocol version string.
 */
package com.jalnelix.android.lib.datamemory;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 采集数据记忆sdk
 */
@Keep
public class DataMemory {

    static {
        System.loadLibrary("data-memory");
    }

    public static final String DATA_MEMORY_ROOT_DIR = "data_memory";

    public static final native void native_setup(String rootPath);

    public static final native List<String> native_get_all_file_dir_path();

    public static final native int native_delete_source_file(boolean deleteAll, List<String> addressList);

    public static final native int native_save_data(String content);

    public static final native String native_get_security_key(String type, String localKey);

    public static final String PROTOCAL_VERSION = "0.0.1";
}
