/*
 * Implements Decryptor by passing the data and key, together with the stored context, to SafeUtil
 * and returning its result.
 */
package com.qualator.network.vap.core.configuration.provider;

import android.content.Context;

import com.geili.fenvolin.util.SafeUtil;
import com.jalnelix.vap.android.crypto.Decryptor;

/**
 * Decrypts signed answers (x-signkey) with the app's safe config.
 */
public class ParamProvider implements Decryptor {

    private final Context context;

    public ParamProvider(Context context, int signatureCode) {
        this.context = context;
    }

    @Override
    public byte[] decrypt(byte[] data, String key) {
        return SafeUtil.decryptRequestData(context, data, key);
    }
}
