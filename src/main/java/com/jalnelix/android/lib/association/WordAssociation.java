/*
 * Loads the word-association native library when the class is first used and exposes its functions
 * as static native methods, alongside a root directory name constant.
 */
package com.jalnelix.android.lib.association;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 联想词sdk
 */
@Keep
public class WordAssociation {
    static {
        System.loadLibrary("word-association");
    }

    public static final String WORD_ASSOCIATION_ROOT_DIR = "word_association";

    public static final native int native_setup(String workDir);

    public static final native List<String> native_association(String input);

    public static final native int native_update_sort(String word, String type);

    public static final native void native_set_num(int num);

    public static final native void native_destroy();
}
