/*
 * Holds only the application context of the Context it is given, and a null Context throws
 * NullPointerException.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;

/**
 * 解密适配器，暂不实现
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class VDDecryptor {

    private Context context;

    public VDDecryptor(Context context) {
        this.context = context.getApplicationContext();
    }


}
