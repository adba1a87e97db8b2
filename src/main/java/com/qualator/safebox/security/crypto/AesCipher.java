/*
 * Builds a decrypting stream over AES/ECB/PKCS5Padding from a hex-encoded key. The hex digits
 * become the raw key bytes directly, with no hashing or stretching. Any setup failure is printed
 * and yields a null stream.
 */
package com.qualator.safebox.security.crypto;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{

    private static SecretKeySpec deriveKey(String password)
    {
        SecretKeySpec key = null;
        try
        {
            // AES accepts only 16, 24 or 32 key bytes, that is 32, 48 or 64 hex digits. Any other
            // length fails in cipher.init, which makes createDecryptStream return null.
            byte bytes[] = hexToBytes(password);

            key = new SecretKeySpec(bytes, "AES");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return key;
    }


    public static CipherInputStream createDecryptStream(InputStream is, String password) {
        CipherInputStream cis = null;
        try {
            SecretKeySpec key = deriveKey(password);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            cis = new CipherInputStream(is, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cis;
    }

    public static byte[] hexToBytes(String hexString)
    {
        if (hexString == null || hexString.length() < 2) {//长度不用能被2整除
            return new byte[0];
        }

        hexString = hexString.toLowerCase();
        // An odd trailing digit is dropped, so "0aF" gives one byte, 0x0a. A non-hex pair throws
        // NumberFormatException to the caller.
        byte[] result = new byte[hexString.length() / 2];

        for (int i = 0; i < result.length; i++) {
            int begin = i * 2;
            byte b = (byte) (Integer.parseInt(hexString.substring(begin, begin + 2), 16) & 0xFF);
            result[i] = b;
        }

        return result;
    }


}
