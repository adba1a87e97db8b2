/*
 * Stand-in for the geili security SDK's request cipher (a native library, not to be had): request
 * bodies and signed answers are encrypted with AES/ECB/PKCS5Padding under the key MD5(UTF-8 bytes
 * of the per-call key string, e.g. the x-signkey). Returns null when the data cannot be processed.
 */
package com.geili.fenvolin.util;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SafeUtil {

    public static byte[] encryptRequestData(Context context, byte[] data, String key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptRequestData(Context context, byte[] data, String key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
