/*
 * Encrypts request bytes by delegating to SafeUtil, after setting the process-wide SafeConfig id
 * to this encryptor's id.
 */
package com.qualator.network.vap.core.configuration.security;

import android.content.Context;

import com.geili.fenvolin.util.SafeConfig;
import com.geili.fenvolin.util.SafeUtil;
import com.jalnelix.vap.android.crypto.Encryptor;

public class SafeEncryptor implements Encryptor {

    private Context context;
    private int safeConfigId;

    public SafeEncryptor(Context context, int safeConfigId) {
        this.context = context;
        this.safeConfigId = safeConfigId;
        // The id is global, so a second encryptor built with another id changes it for every
        // instance.
        if (SafeConfig.getConfigId() != this.safeConfigId) {
            SafeConfig.setConfigId(this.safeConfigId);
        }
    }

    @Override
    public byte[] encrypt(byte[] data, String func) {
        // Example: an encryptor built with id 0 constructs fine, but each encrypt() throws.
        if (SafeConfig.getConfigId() == 0) {
            throw new RuntimeException("You should init config through call AppConfig.initSafeConfig()");
        }
        return SafeUtil.encryptRequestData(context, data, func);
    }
}
