/*
 * RSA helpers. Base64 text is parsed into an X.509 public key, which then encrypts or decrypts
 * with PKCS#1 v1.5 padding. Every method is static and builds its own KeyFactory or Cipher, so
 * calls share no state.
 */
package com.qualator.safebox.security.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with an X.509 public key given as Base64 text.
 */
public class RsaUtil {

    /**
     * The decoded bytes must be an X.509 SubjectPublicKeyInfo structure. Anything else makes
     * generatePublic throw.
     */
    public static PublicKey getPublicKey(String base64) throws Exception {
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(byte[] data, PublicKey key) throws Exception {
        // With PKCS#1 v1.5 padding the input can be at most the key size in bytes minus 11. For a
        // 2048-bit key that is 245 bytes. Longer input makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
