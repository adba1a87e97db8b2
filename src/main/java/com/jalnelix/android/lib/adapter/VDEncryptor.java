/*
 * Holds only the application context of the Context it is given, and a null Context throws
 * NullPointerException.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;

/**
 * 加密适配器，暂不实现
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class VDEncryptor {

    private Context context;

    public VDEncryptor(Context context) {
        this.context = context.getApplicationContext();
    }


}
